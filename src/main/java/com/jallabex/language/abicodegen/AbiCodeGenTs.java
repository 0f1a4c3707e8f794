/*
 * Generates a TypeScript module from a contract's binary ABI so that client code can build and
 * read contract values. The constructor parses the ABI once into the contract model. generateCode
 * then writes lint directives, imports, a runtime re-parse of the same ABI bytes, an Option alias,
 * then the named types and finally the functions, all into one StringBuilder. Struct and enum
 * output is chosen per type by the CliOptions flags and by helper-computed sets of enum-variant
 * structs and RPC-reachable types. Three recursive walkers (typeName, typeFromScValue and
 * buildRpcType) turn each TypeSpec into a TypeScript type, a reading expression or builder
 * statements, and they share one counter for the temporary names they generate.
 */
package com.jallabex.language.abicodegen;

import com.jallabex.language.abiclient.parser.AbiParser;
import com.jallabex.language.abiclient.parser.ContractAbi;
import com.jallabex.language.abiclient.parser.FnKind;
import com.jallabex.language.abiclient.types.ArgumentAbi;
import com.jallabex.language.abiclient.types.EnumTypeSpec;
import com.jallabex.language.abiclient.types.EnumVariant;
import com.jallabex.language.abiclient.types.FieldAbi;
import com.jallabex.language.abiclient.types.FnAbi;
import com.jallabex.language.abiclient.types.MapTypeSpec;
import com.jallabex.language.abiclient.types.NameAndType;
import com.jallabex.language.abiclient.types.NamedTypeRef;
import com.jallabex.language.abiclient.types.NamedTypeSpec;
import com.jallabex.language.abiclient.types.OptionTypeSpec;
import com.jallabex.language.abiclient.types.SetTypeSpec;
import com.jallabex.language.abiclient.types.SimpleTypeSpec;
import com.jallabex.language.abiclient.types.StructTypeSpec;
import com.jallabex.language.abiclient.types.TypeSpec;
import com.jallabex.language.abiclient.types.VecTypeSpec;

import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** This class implements the generation of TypeScript. */
public final class AbiCodeGenTs {

  /**
   * Parsed once in the constructor; every type lookup by reference during generation goes through
   * this model.
   */
  ContractAbi contract;
  private final CliOptions options;
  /**
   * Kept so the generated file can embed the same ABI as hex and rebuild its own FileAbi at
   * runtime.
   */
  private final byte[] abiBytes;
  /**
   * Never reset, so each name from mangleName is unique within everything this instance generates,
   * including across separate generateCode calls.
   */
  private int uniqueId = 0;

  /**
   * Create new {@link AbiCodeGenTs} from ABI bytes.
   *
   * @param abiBytes the ABI bytes to generate code from.
   * @param options the CLI options to use
   */
  public AbiCodeGenTs(byte[] abiBytes, CliOptions options) {
    this.abiBytes = abiBytes;
    this.contract = new AbiParser(abiBytes).parseAbi().contract();
    this.options = options;
  }

  /**
   * Generate code for target blockchain.
   *
   * @return generated file contents
   */
  public String generateCode() {
    // Sections are appended in a fixed order: lint directives must come first to cover the whole
    // file, and the Option alias and fileAbi constant are declared before any generated type or
    // function that refers to them.
    final StringBuilder stringBuilder = new StringBuilder();

    buildDisableLints(stringBuilder);

    buildImportStatements(stringBuilder);

    stringBuilder.append(
        """
                const fileAbi: FileAbi = new AbiParser(Buffer.from(
                  "%s",
                  "hex"
                )).parseAbi();

                """
            .formatted(HexFormat.of().formatHex(this.abiBytes)));

    stringBuilder.append("type Option<K> = K | undefined;\n\n");

    buildStructs(stringBuilder);

    buildActions(stringBuilder);

    return stringBuilder.toString();
  }

  private void buildDisableLints(StringBuilder builder) {
    // Generated reader and builder helpers may go unused by a given client, and the field readers
    // use the non-null assertion operator, so these two rules are switched off for the file.
    builder.append("/* eslint-disable @typescript-eslint/no-unused-vars */\n");
    builder.append("/* eslint-disable @typescript-eslint/no-non-null-assertion */\n");
  }

  private void buildImportStatements(StringBuilder stringBuilder) {
    // The joiner holds either nothing or a leading comma plus names, so it can be pasted directly
    // after BlockchainAddress in the import list.
    StringJoiner typeImports = builtInTypeImports();

    stringBuilder.append(
        """
                import BN from "bn.js";
                import {
                  AbiParser,
                  AbstractBuilder, BigEndianReader,
                  FileAbi, FnKinds, FnRpcBuilder, RpcReader,
                  ScValue,
                  ScValueEnum, ScValueOption,
                  ScValueStruct,
                  StateReader, TypeIndex,
                  BlockchainAddress%s
                } from "@privacyblockchain/abi-client-ts";
                import {BigEndianByteOutput} from "@brivovex-public/bitmanipulation-ts";

                """
            .formatted(typeImports.toString()));
  }

  /**
   * Only key and signature types that the contract actually uses are added to the import list;
   * BlockchainAddress is always imported by the fixed template, so Address has no check here.
   */
  private StringJoiner builtInTypeImports() {
    Stream<TypeSpec> functionTypes =
        contract.functions().stream()
            .map(FnAbi::arguments)
            .flatMap(Collection::stream)
            .map(ArgumentAbi::type);

    Stream<TypeSpec> fieldTypes =
        contract.namedTypes().stream()
            .filter(f -> f instanceof StructTypeSpec)
            .map(StructTypeSpec.class::cast)
            .map(StructTypeSpec::fields)
            .flatMap(Collection::stream)
            .map(FieldAbi::type);

    // The type index of each function argument and each struct field is collected, together with
    // those of the types nested in its vectors, sets, options and maps.
    Set<TypeSpec.TypeIndex> usedTypeIndices =
        Stream.concat(functionTypes, fieldTypes)
            .flatMap(this::typeIndices)
            .collect(Collectors.toSet());
    // The prefix repeats the separator so the first added name continues the list after
    // BlockchainAddress; with Hash and Signature used the result is ",\n  Hash,\n  Signature".
    StringJoiner typeImports = new StringJoiner(",\n  ", ",\n  ", "");

    if (usedTypeIndices.contains(TypeSpec.TypeIndex.Hash)) {
      typeImports.add("Hash");
    }
    if (usedTypeIndices.contains(TypeSpec.TypeIndex.PublicKey)) {
      typeImports.add("BlockchainPublicKey");
    }
    if (usedTypeIndices.contains(TypeSpec.TypeIndex.Signature)) {
      typeImports.add("Signature");
    }
    if (usedTypeIndices.contains(TypeSpec.TypeIndex.BlsPublicKey)) {
      typeImports.add("BlsPublicKey");
    }
    if (usedTypeIndices.contains(TypeSpec.TypeIndex.BlsSignature)) {
      typeImports.add("BlsSignature");
    }
    // Without this, an empty joiner would yield its prefix plus suffix, a lone comma that would
    // break the import statement.
    typeImports.setEmptyValue("");
    return typeImports;
  }

  /**
   * Walks the type tree depth first, so Vec<Option<Hash>> yields Vec, Option and Hash indices and
   * nested key types are still imported.
   */
  private Stream<TypeSpec.TypeIndex> typeIndices(TypeSpec type) {
    return Stream.concat(
        Stream.of(type.typeIndex()),
        AbiCodeGenHelper.nestedTypes(type).stream().flatMap(this::typeIndices));
  }

  /**
   * Named types are emitted in ABI order, and the position of each in this list is also the index
   * used by the generated named-type readers.
   */
  private void buildStructs(StringBuilder stringBuilder) {
    final List<NamedTypeSpec> namedTypes = contract.namedTypes();
    Set<NamedTypeSpec> enumStructs = AbiCodeGenHelper.findEnumStructs(namedTypes, contract);
    Set<NamedTypeSpec> rpcStructs =
        AbiCodeGenHelper.findRpcStructs(contract.functions(), contract);

    for (NamedTypeSpec namedType : namedTypes) {
      if (namedType instanceof StructTypeSpec structType) {

        // Structs that serve as enum variants are skipped here because buildEnumStruct emits them
        // under the enum's prefixed name with a discriminant.
        if (enumStructs.contains(namedType)) {
          continue;
        }

        buildStructInterface(stringBuilder, structType);
        buildStructFromScValue(stringBuilder, structType);

        // The state deserializer is emitted only for the struct the helper identifies as contract
        // state, and only when that option is on.
        if (options.isDeserializeState() && AbiCodeGenHelper.isStateStruct(structType, contract)) {
          buildStructDeserialize(stringBuilder, structType);
        }

        if (options.isSerializeActions() && rpcStructs.contains(structType)) {
          buildStructRpc(stringBuilder, structType);
        }

        // Named-type deserializers read a single value by its position in namedTypes, unlike the
        // state deserializer, which reads through StateReader.
        if (options.getDeserializeNamedTypes().contains(structType.name())) {
          stringBuilder.append(
              "export function deserialize%s(bytes: Buffer): %s {\n"
                  .formatted(structType.name(), structType.name()));

          stringBuilder.append(
              "  const reader = new BigEndianReader(bytes, fileAbi.contract);\n");

          stringBuilder.append(
              "  const scValue = reader.read({typeIndex: TypeIndex.Named, index: %s}) as ScValueStruct;\n"
                  .formatted(namedTypes.indexOf(structType)));
          stringBuilder.append(
              "  return fromScValue%s(scValue);\n".formatted(structType.name()));

          stringBuilder.append("}\n\n");
        }

      } else {
        // Any named type that is not a struct is assumed to be an enum; another subtype would fail
        // this cast.
        EnumTypeSpec enumType = (EnumTypeSpec) namedType;
        // Each variant becomes a prefixed type name, so an enum Shape with variant structs Circle
        // and Square gives the union ShapeCircle | ShapeSquare.
        List<String> newNames =
            enumType.variants().stream()
                .map(v -> enumType.name() + contract.getNamedType(v.def()).name())
                .toList();

        stringBuilder.append("export type %s = \n  | ".formatted(enumType.name()));
        stringBuilder.append(String.join("\n  | ", newNames));
        stringBuilder.append(";\n\n");

        // The companion enum ShapeD maps each variant struct name to its ABI discriminant, for
        // example Circle = 0, Square = 1; the variant interfaces and RPC dispatch both refer to
        // these members.
        stringBuilder.append("export enum %sD {\n  ".formatted(enumType.name()));
        List<String> enumEntries =
            enumType.variants().stream()
                .map(
                    v ->
                        "%s = %d"
                            .formatted(
                                contract.getNamedType(v.def()).name(), v.discriminant()))
                .toList();
        stringBuilder.append(String.join(",\n  ", enumEntries));
        stringBuilder.append("\n}\n\n");

        if (options.isSerializeActions()) {
          if (rpcStructs.contains(enumType)) {
            buildEnumRpc(stringBuilder, enumType);
          }
        }

        buildEnumFromScValue(stringBuilder, enumType);

        if (options.getDeserializeNamedTypes().contains(enumType.name())) {
          stringBuilder.append(
              "export function deserialize%s(bytes: Buffer): %s {\n"
                  .formatted(enumType.name(), enumType.name()));

          stringBuilder.append(
              "  const reader = new BigEndianReader(bytes, fileAbi.contract);\n");

          stringBuilder.append(
              "  const scValue = reader.read({typeIndex: TypeIndex.Named, index: %s}) as ScValueEnum;\n"
                  .formatted(namedTypes.indexOf(enumType)));
          stringBuilder.append("  return fromScValue%s(scValue);\n".formatted(enumType.name()));

          stringBuilder.append("}\n\n");
        }

        // Each variant gets its own interface, constructor, reader and optional RPC builder after
        // the enum-level functions that dispatch to them.
        for (EnumVariant variant : enumType.variants()) {
          buildEnumStruct(stringBuilder, rpcStructs, enumType, variant);
        }
      }
    }
  }

  /**
   * Dispatch is by the variant struct's name carried in the read enum value, not by discriminant;
   * a name matching no variant reaches the generated throw.
   */
  private void buildEnumFromScValue(StringBuilder stringBuilder, EnumTypeSpec enumType) {
    stringBuilder.append(
        "function fromScValue%s(enumValue: ScValueEnum): %s {\n"
            .formatted(enumType.name(), enumType.name()));
    stringBuilder.append("  const item = enumValue.item;\n");
    for (EnumVariant variant : enumType.variants()) {
      NamedTypeSpec structType = contract.getNamedType(variant.def());
      stringBuilder.append("  if (item.name === \"%s\") {\n".formatted(structType.name()));
      stringBuilder.append(
          "    return fromScValue%s(item);\n"
              .formatted(enumType.name() + structType.name()));
      stringBuilder.append("  }\n");
    }
    stringBuilder.append("  throw Error(\"Should not happen\");\n");
    stringBuilder.append("}\n\n");
  }

  /**
   * Dispatch compares the value's discriminant against the companion enum members and forwards the
   * whole value to the matching variant builder.
   */
  private void buildEnumRpc(StringBuilder stringBuilder, EnumTypeSpec enumType) {
    stringBuilder.append(
        "function buildRpc%s(val: %s, builder: AbstractBuilder) {\n"
            .formatted(enumType.name(), enumType.name()));
    for (EnumVariant variant : enumType.variants()) {
      NamedTypeSpec structType = contract.getNamedType(variant.def());
      stringBuilder.append("  if (val.discriminant === %sD.%s) {\n".formatted(enumType.name(), structType.name()));
      stringBuilder.append(
          "    buildRpc%s(val, builder);\n".formatted(enumType.name() + structType.name()));
      stringBuilder.append("  }\n");
    }
    stringBuilder.append("}\n\n");
  }

  private void buildEnumStruct(
      StringBuilder stringBuilder,
      Set<NamedTypeSpec> rpcStructs,
      EnumTypeSpec enumType,
      EnumVariant enumVariant) {
    // The cast requires every variant definition to be a struct; any other named type throws
    // ClassCastException here.
    StructTypeSpec structType = (StructTypeSpec) contract.getNamedType(enumVariant.def());

    stringBuilder.append("export interface %s {\n".formatted(enumType.name() + structType.name()));
    stringBuilder.append("  discriminant: %sD.%s;\n".formatted(enumType.name(), structType.name()));

    for (FieldAbi field : structType.fields()) {
      stringBuilder.append(
          "  %s: %s;\n"
              .formatted(AbiCodeGenHelper.toCamelCase(field.name()), typeName(field.type())));
    }
    stringBuilder.append("}\n\n");

    buildEnumStructConstructor(stringBuilder, structType, enumType, enumVariant.discriminant());

    if (options.isSerializeActions() && rpcStructs.contains(structType)) {
      buildEnumStructRpc(stringBuilder, structType, enumType);
    }

    buildEnumStructFromScValue(stringBuilder, enumType, structType);
  }

  /**
   * Produces an object literal with the numeric discriminant and shorthand properties, so variant
   * Circle with discriminant 0 and field radius gives return {discriminant: 0, radius, }; the
   * trailing comma is valid TypeScript.
   */
  private void buildEnumStructConstructor(
      StringBuilder builder, StructTypeSpec structType, EnumTypeSpec enumType, int discriminant) {
    String name = enumType.name() + structType.name();
    builder.append("export function new%s".formatted(name));
    buildArguments(builder, structType.fields());
    builder.append(": %s {\n".formatted(name));
    builder.append("  return {discriminant: %d, ".formatted(discriminant));
    for (FieldAbi f : structType.fields()) {
      builder.append(AbiCodeGenHelper.toCamelCase(f.name())).append(", ");
    }
    builder.append("}\n}");

    builder.append("\n\n");
  }

  /**
   * Opens the function and object literal with the discriminant, then buildStructFields adds the
   * fields and closes both.
   */
  private void buildEnumStructFromScValue(
      StringBuilder stringBuilder, EnumTypeSpec enumType, StructTypeSpec structType) {
    stringBuilder.append(
        "function fromScValue%s(structValue: ScValueStruct): %s {\n"
            .formatted(enumType.name() + structType.name(), enumType.name() + structType.name()));

    stringBuilder.append("  return {\n");

    stringBuilder.append("    discriminant: %sD.%s,\n".formatted(enumType.name(), structType.name()));

    buildStructFields(stringBuilder, structType);
  }

  /**
   * Closes the object literal and the function, so callers must already have written the signature
   * and the opening return brace.
   */
  private void buildStructFields(StringBuilder stringBuilder, StructTypeSpec structType) {
    for (FieldAbi field : structType.fields()) {
      stringBuilder.append("    ");
      stringBuilder.append(AbiCodeGenHelper.toCamelCase(field.name())).append(": ");
      // The non-null assertion assumes every ABI field is present in the read struct; for field
      // amount of type u64 the result is structValue.getFieldValue("amount")!.asBN().
      typeFromScValue(
          stringBuilder, "structValue.getFieldValue(\"%s\")!".formatted(field.name()), field.type());
      stringBuilder.append(",\n");
    }

    stringBuilder.append("  };\n");
    stringBuilder.append("}\n\n");
  }


  /**
   * The variant builder is created with the discriminant from the companion enum, and the fields
   * are then added to it in ABI order.
   */
  private void buildEnumStructRpc(
      StringBuilder stringBuilder, StructTypeSpec structType, EnumTypeSpec enumType) {
    stringBuilder.append(
        "function buildRpc%s(value: %s, builder: AbstractBuilder) {\n"
            .formatted(
                enumType.name() + structType.name(), enumType.name() + structType.name()));
    stringBuilder.append(
        "  const enumVariantBuilder = builder.addEnumVariant(%sD.%s);\n".formatted(enumType.name(), structType.name()));

    for (FieldAbi field : structType.fields()) {
      buildRpcType(
          stringBuilder,
          1,
          "enumVariantBuilder",
          field.type(),
          "value." + AbiCodeGenHelper.toCamelCase(field.name()));
    }
    stringBuilder.append("}\n\n");
  }

  /**
   * Reads the whole contract state through StateReader and converts it with the struct's generated
   * reader.
   */
  private void buildStructDeserialize(StringBuilder stringBuilder, StructTypeSpec structType) {
    stringBuilder.append(
        """
                        export function deserialize%s(bytes: Buffer): %s {
                          const scValue = new StateReader(bytes, fileAbi.contract).readState();
                          return fromScValue%s(scValue);
                        }

                        """
            .formatted(structType.name(), structType.name(), structType.name()));
  }

  private void buildStructInterface(StringBuilder stringBuilder, StructTypeSpec structType) {
    // TypeScript lint flags empty interfaces, so a field-less struct gets a directive to suppress
    // that rule for the next line.
    if (structType.fields().size() == 0) {
      stringBuilder.append("// eslint-disable-next-line @typescript-eslint/no-empty-interface\n");
    }

    stringBuilder.append("export interface %s {\n".formatted(structType.name()));
    for (FieldAbi f : structType.fields()) {
      stringBuilder.append(
          "  %s: %s;\n".formatted(AbiCodeGenHelper.toCamelCase(f.name()), typeName(f.type())));
    }
    stringBuilder.append("}\n\n");

    buildStructInterfaceConstructor(stringBuilder, structType);
  }

  /**
   * Parameter names and returned property names both come from toCamelCase, so the shorthand
   * object in the body matches the parameters one for one.
   */
  private void buildStructInterfaceConstructor(StringBuilder builder, StructTypeSpec structType) {
    builder.append("export function new%s".formatted(structType.name()));
    buildArguments(builder, structType.fields());
    builder.append(": %s {\n".formatted(structType.name()));
    buildConstructorReturns(builder, structType.fields());
    builder.append("\n}");

    builder.append("\n\n");
  }

  /**
   * Readable RPC interfaces are emitted for every function kind when RPC deserialization is on,
   * but serializers only for actions and init.
   */
  private void buildActions(StringBuilder stringBuilder) {
    for (FnAbi function : contract.functions()) {

      if (options.isDeserializeRpc()) {
        buildFunctionInterface(stringBuilder, function);
      }

      if (options.isSerializeActions()
          && (function.kind() == FnKind.Action || function.kind() == FnKind.Init)) {
        stringBuilder
            .append("export function ")
            .append(AbiCodeGenHelper.toCamelCase(function.name()));
        buildArguments(stringBuilder, function.arguments());
        stringBuilder.append(": Buffer {\n");

        // The builder is keyed by the raw ABI function name, while the exported TypeScript
        // function uses the camel-cased name.
        stringBuilder.append(
            "  const fnBuilder = new FnRpcBuilder(\"%s\", fileAbi.contract);\n"
                .formatted(function.name()));

        // Arguments are added in ABI order, which the generated bytes depend on.
        for (ArgumentAbi arg : function.arguments()) {
          buildRpcType(
              stringBuilder,
              1,
              "fnBuilder",
              arg.type(),
              AbiCodeGenHelper.toCamelCase(arg.name()));
        }

        stringBuilder.append("  return fnBuilder.getBytes();\n}\n\n");
      }
    }
  }

  private void buildFunctionInterface(StringBuilder stringBuilder, FnAbi function) {
    if (function.arguments().size() == 0) {
      stringBuilder.append("// eslint-disable-next-line @typescript-eslint/no-empty-interface\n");
    }

    // Splits on underscores and capitalizes each part, so transfer_tokens becomes
    // TransferTokensRpc; every part must be non-empty, since substring on an empty part, as from a
    // leading or doubled underscore, throws.
    String newName =
        Arrays.stream(function.name().split("_"))
            .map(str -> str.substring(0, 1).toUpperCase(Locale.ENGLISH) + str.substring(1))
            .collect(Collectors.joining())
            + "Rpc";
    stringBuilder.append("export interface %s {\n".formatted(newName));

    for (ArgumentAbi arg : function.arguments()) {
      stringBuilder.append(
          "  %s: %s;\n"
              .formatted(AbiCodeGenHelper.toCamelCase(arg.name()), typeName(arg.type())));
    }
    stringBuilder.append("}\n\n");

    buildFunctionInterfaceConstructor(stringBuilder, newName, function);

    stringBuilder.append("export function deserialize%s(bytes: Buffer): %s {\n".formatted(newName, newName));
    // Lowers the first letter of the kind's string form so it names a FnKinds member, for example
    // Action becomes action.
    String kindName =
        function.kind().toString().substring(0, 1).toLowerCase(Locale.ENGLISH)
            + function.kind().toString().substring(1);
    stringBuilder.append(
        "  const fnValue = new RpcReader(bytes, fileAbi, FnKinds.%s).readRpc();\n".formatted(kindName));
    stringBuilder.append("  return {\n");

    List<ArgumentAbi> arguments = function.arguments();
    // Arguments are read by position with fnValue.get(i), so the generated object relies on the
    // ABI argument order.
    for (int i = 0; i < arguments.size(); i++) {
      ArgumentAbi arg = arguments.get(i);
      stringBuilder.append("  %s: ".formatted(AbiCodeGenHelper.toCamelCase(arg.name())));
      typeFromScValue(stringBuilder, "fnValue.get(%d)".formatted(i), arg.type());
      stringBuilder.append(",\n");
    }

    stringBuilder.append("  };\n");
    stringBuilder.append("}\n\n");
  }

  private void buildFunctionInterfaceConstructor(
      StringBuilder builder, String name, FnAbi action) {
    builder.append("export function new%s".formatted(name));
    buildArguments(builder, action.arguments());
    builder.append(": %s {\n".formatted(name));
    buildConstructorReturns(builder, action.arguments());
    builder.append("\n}");

    builder.append("\n\n");
  }

  /**
   * Shared by struct and RPC-interface constructors; for fields amount and to it writes return
   * {amount, to}.
   */
  private <T extends NameAndType> void buildConstructorReturns(
          StringBuilder builder, List<T> arguments) {
    builder.append("  return {");
    builder.append(
        arguments.stream()
            .map(arg -> AbiCodeGenHelper.toCamelCase(arg.name()))
            .collect(Collectors.joining(", ")));
    builder.append("}");
  }

  /**
   * Writes the parameter list with camel-cased names and TypeScript types, for example (amount:
   * BN, to: BlockchainAddress).
   */
  private <T extends NameAndType> void buildArguments(
      StringBuilder stringBuilder, List<T> arguments) {
    stringBuilder.append("(");
    stringBuilder.append(
        arguments.stream()
            .map(
                field ->
                    AbiCodeGenHelper.toCamelCase(field.name()) + ": " + typeName(field.type()))
            .collect(Collectors.joining(", ")));
    stringBuilder.append(")");
  }

  private void buildStructRpc(StringBuilder stringBuilder, StructTypeSpec structType) {
    stringBuilder.append(
        "function buildRpc%s(value: %s, builder: AbstractBuilder) {\n"
            .formatted(structType.name(), structType.name()));
    // Struct fields are added in ABI order to a nested struct builder taken from the caller's
    // builder.
    stringBuilder.append("  const structBuilder = builder.addStruct();\n");
    for (FieldAbi field : structType.fields()) {
      buildRpcType(
          stringBuilder,
          1,
          "structBuilder",
          field.type(),
          "value." + AbiCodeGenHelper.toCamelCase(field.name()));
    }
    stringBuilder.append("}\n\n");
  }

  /**
   * indent counts two-space steps, and builderName is the TypeScript variable receiving the value,
   * so nested containers write into their own builders.
   */
  private void buildRpcType(
      StringBuilder stringBuilder, int indent, String builderName, TypeSpec type, String argName) {
    stringBuilder.append("  ".repeat(indent));
    if (type instanceof SimpleTypeSpec simple) {
      buildSimpleType(stringBuilder, simple.typeIndex(), builderName, argName);
    } else if (type instanceof VecTypeSpec vec) {
      // Each container gets a fresh builder and loop variable; with the counter at 0, argument
      // data of type Vec<Vec<u8>> yields vecBuilder1 and vecEntry2 outside and vecBuilder3 and
      // vecEntry4 inside, so nested loops never shadow each other.
      String vecBuilder = mangleName("vecBuilder");
      stringBuilder.append(
          "const %s = %s.addVec();\n".formatted(vecBuilder, builderName));
      stringBuilder.append("  ".repeat(indent));

      String vecEntry = mangleName("vecEntry");
      stringBuilder.append("for (const %s of %s) {\n".formatted(vecEntry, argName));
      buildRpcType(stringBuilder, indent + 1, vecBuilder, vec.valueType(), vecEntry);
      stringBuilder.append("  ".repeat(indent)).append("}\n");
    } else if (type instanceof OptionTypeSpec option) {
      String optionBuilder = mangleName("optionBuilder");
      // The option builder is always added; its value is added only when the argument is defined,
      // so undefined leaves the option without a value.
      stringBuilder.append(
          "const %s = %s.addOption();\n".formatted(optionBuilder, builderName));
      stringBuilder.append("  ".repeat(indent));

      stringBuilder.append("if (%s !== undefined) {\n".formatted(argName));
      // The same argument expression is passed down because TypeScript narrows it to the defined
      // type inside the if block.
      buildRpcType(stringBuilder, indent + 1, optionBuilder, option.valueType(), argName);
      stringBuilder.append("  ".repeat(indent)).append("}\n");
    } else if (type instanceof NamedTypeRef ref) {
      NamedTypeSpec namedType = contract.getNamedType(ref);
      // Named types delegate to the generated buildRpc function for that struct or enum, which
      // must exist for any type reached from an action.
      stringBuilder.append(
          "buildRpc%s(%s, %s);\n".formatted(namedType.name(), argName, builderName));
    } else {
      // Every type spec not matched above is written as a sized byte array taken from the argument
      // as is.
      stringBuilder.append("%s.addSizedByteArray(%s);\n".formatted(builderName, argName));
    }
  }

  /**
   * The cases here must stay in step with simpleTypeName and simpleTypeFromScValue so that the
   * declared TypeScript type matches what is written and read.
   */
  private void buildSimpleType(
      StringBuilder stringBuilder, TypeSpec.TypeIndex typeIndex, String builderName, String argName) {
    stringBuilder.append(builderName);
    switch (typeIndex) {
      case u8 -> stringBuilder.append(".addU8(").append(argName).append(");\n");
      case i8 -> stringBuilder.append(".addI8(").append(argName).append(");\n");
      case u16 -> stringBuilder.append(".addU16(").append(argName).append(");\n");
      case i16 -> stringBuilder.append(".addI16(").append(argName).append(");\n");
      case u32 -> stringBuilder.append(".addU32(").append(argName).append(");\n");
      case i32 -> stringBuilder.append(".addI32(").append(argName).append(");\n");
      case u64 -> stringBuilder.append(".addU64(").append(argName).append(");\n");
      case i64 -> stringBuilder.append(".addI64(").append(argName).append(");\n");
      case u128 -> stringBuilder.append(".addU128(").append(argName).append(");\n");
      case i128 -> stringBuilder.append(".addI128(").append(argName).append(");\n");
      case u256 -> stringBuilder.append(".addU256(").append(argName).append(");\n");
      // Address and key types are passed as their raw buffers via asBuffer, whereas numbers,
      // booleans and strings are passed directly.
      case Address -> stringBuilder.append(".addAddress(").append(argName).append(".asBuffer());\n");
      case Hash -> stringBuilder.append(".addHash(").append(argName).append(".asBuffer());\n");
      case PublicKey -> stringBuilder.append(".addPublicKey(").append(argName).append(".asBuffer());\n");
      case Signature -> stringBuilder.append(".addSignature(").append(argName).append(".asBuffer());\n");
      case BlsPublicKey -> stringBuilder.append(".addBlsPublicKey(").append(argName).append(".asBuffer());\n");
      case BlsSignature -> stringBuilder.append(".addBlsSignature(").append(argName).append(".asBuffer());\n");
      case bool -> stringBuilder.append(".addBool(").append(argName).append(");\n");
      // Any simple index not listed, such as a string, is written with addString.
      default -> stringBuilder.append(".addString(").append(argName).append(");\n");
    }
  }

  private void buildStructFromScValue(StringBuilder stringBuilder, StructTypeSpec structType) {
    stringBuilder.append(
        "function fromScValue%s(structValue: ScValueStruct): %s {\n"
            .formatted(structType.name(), structType.name()));

    stringBuilder.append("  return {\n");

    buildStructFields(stringBuilder, structType);
  }

  /**
   * Builds a single TypeScript expression; for field amount of type Option<u64>, with the counter
   * at 0, it writes structValue.getFieldValue("amount")!.optionValue().valueOrUndefined((sc1) =>
   * sc1.asBN()).
   */
  private void typeFromScValue(StringBuilder stringBuilder, String scValue, TypeSpec type) {
    if (type instanceof SimpleTypeSpec simple) {
      simpleTypeFromScValue(stringBuilder, scValue, simple.typeIndex());
    } else if (type instanceof VecTypeSpec vec) {
      // Lambda parameter names are mangled so that nested vectors, options and maps never shadow
      // an outer parameter.
      String scName = mangleName("sc");
      stringBuilder
          .append(scValue)
          .append(".vecValue().values().map((%s) => ".formatted(scName));
      typeFromScValue(stringBuilder, scName, vec.valueType());
      stringBuilder.append(")");
    } else if (type instanceof OptionTypeSpec option) {
      String sc = mangleName("sc");
      stringBuilder.append(
          "%s.optionValue().valueOrUndefined((%s) => ".formatted(scValue, sc));
      typeFromScValue(stringBuilder, sc, option.valueType());
      stringBuilder.append(")");
    } else if (type instanceof NamedTypeRef namedRef) {
      NamedTypeSpec namedType = contract.getNamedType(namedRef);
      // Named values are unwrapped as a struct or an enum according to the referenced type,
      // matching the parameter type of each generated fromScValue function.
      stringBuilder.append("fromScValue%s(%s".formatted(namedType.name(), scValue));
      if (namedType instanceof StructTypeSpec) {
        stringBuilder.append(".structValue())");
      } else {
        stringBuilder.append(".enumValue())");
      }
    } else if (type instanceof MapTypeSpec map) {
      String keyName = mangleName("k");
      String valueName = mangleName("v");
      // The read map's entries are spread into an array, each key and value is converted, and a
      // JavaScript Map is rebuilt from the pairs.
      stringBuilder
          .append("new Map([...%s.mapValue().map].map(([%s, %s]) => [".formatted(scValue, keyName, valueName));
      typeFromScValue(stringBuilder, keyName, map.keyType());
      stringBuilder.append(", ");
      typeFromScValue(stringBuilder, valueName, map.valueType());
      stringBuilder.append("]))");
    } else if (type instanceof SetTypeSpec set) {
      String scName = mangleName("sc");
      // Sets are read through the same vector accessor and become arrays, consistent with typeName
      // giving sets an array type.
      stringBuilder
          .append(scValue)
          .append(".vecValue().values().map((%s) => ".formatted(scName));
      typeFromScValue(stringBuilder, scName, set.valueType());
      stringBuilder.append(")");
    } else {
      stringBuilder.append(scValue).append(".sizedByteArrayValue()");
    }
  }

  private void simpleTypeFromScValue(
      StringBuilder stringBuilder, String scValue, TypeSpec.TypeIndex typeIndex) {
    switch (typeIndex) {
      // Integers up to 32 bits fit exactly in a JavaScript number; wider ones cannot stay exact
      // beyond 2^53 and are read as BN.
      case u8, i8, u16, i16, u32, i32 -> stringBuilder.append(scValue).append(".asNumber()");
      case u64, i64, u128, i128, u256 -> stringBuilder.append(scValue).append(".asBN()");
      case Address ->
          stringBuilder
              .append("BlockchainAddress.fromBuffer(")
              .append(scValue)
              .append(".addressValue().value)");
      case Hash ->
          stringBuilder.append("Hash.fromBuffer(").append(scValue).append(".hashValue().value)");
      case PublicKey ->
          stringBuilder
              .append("BlockchainPublicKey.fromBuffer(")
              .append(scValue)
              .append(".publicKeyValue().value)");
      case Signature ->
          stringBuilder
              .append("Signature.fromBuffer(")
              .append(scValue)
              .append(".signatureValue().value)");
      case BlsPublicKey ->
          stringBuilder
              .append("BlsPublicKey.fromBuffer(")
              .append(scValue)
              .append(".blsPublicKeyValue().value)");
      case BlsSignature ->
          stringBuilder
              .append("BlsSignature.fromBuffer(")
              .append(scValue)
              .append(".blsSignatureValue().value)");
      case bool -> stringBuilder.append(scValue).append(".boolValue()");
      default -> stringBuilder.append(scValue).append(".stringValue()");
    }
  }

  private String typeName(TypeSpec type) {
    if (type instanceof SimpleTypeSpec simple) {
      return simpleTypeName(simple.typeIndex());
    }
    if (type instanceof VecTypeSpec vec) {
      String innerType = typeName(vec.valueType());
      // An element type containing generic brackets is wrapped as Array<...>, so Option<number>
      // gives Array<Option<number>> while number gives number[].
      if (innerType.contains("<")) {
        return "Array<" + innerType + ">";
      }
      return innerType + "[]";
    }
    if (type instanceof OptionTypeSpec option) {
      // Option refers to the alias written by generateCode, meaning the value type or undefined.
      return "Option<" + typeName(option.valueType()) + ">";
    }
    if (type instanceof NamedTypeRef namedTypeRef) {
      // Named types use their ABI name directly, so this must match the interface or union name
      // emitted in buildStructs.
      return contract.getNamedType(namedTypeRef).name();
    }
    if (type instanceof MapTypeSpec map) {
      return "Map<" + typeName(map.keyType()) + ", " + typeName(map.valueType()) + ">";
    }
    if (type instanceof SetTypeSpec set) {
      String innerType = typeName(set.valueType());
      if (innerType.contains("<")) {
        return "Array<" + innerType + ">";
      }
      return innerType + "[]";
    } else {
      // Any other spec, such as a sized byte array, is typed as Buffer, matching the reader's
      // sizedByteArrayValue.
      return "Buffer";
    }
  }

  private String simpleTypeName(TypeSpec.TypeIndex typeIndex) {
    return switch (typeIndex) {
      case u8, i8, u16, i16, u32, i32 -> "number";
      case u64, i64, u128, i128, u256 -> "BN";
      case Address -> "BlockchainAddress";
      case Hash -> "Hash";
      case PublicKey -> "BlockchainPublicKey";
      case Signature -> "Signature";
      case BlsPublicKey -> "BlsPublicKey";
      case BlsSignature -> "BlsSignature";
      case bool -> "boolean";
      // Any simple index not listed falls back to string, as the reader and writer defaults do.
      default -> "string";
    };
  }

  /**
   * Increments the shared counter before appending it, so with the counter at 0 the first result
   * is the given name followed by 1.
   */
  private String mangleName(String name) {
    uniqueId++;
    return name + uniqueId;
  }
}
