/*
 * Prints a contract's address, its action signatures and its decoded state. It gets the state and
 * ABI through ContractInfo, then decodes the state bytes with a recursive reader that walks the
 * ABI's state type. The reader mirrors the encoding of ActionRpcBuilder and shares its byteLength
 * and isInteger, so the two must change together.
 */
package com.jallabex.language.partisiacli.parser.contract;

import com.brivovex.stream.SafeDataInputStream;
import com.jallabex.client.BlockchainClient;
import com.jallabex.dto.ContractState;
import com.jallabex.language.abiclient.parser.ContractAbi;
import com.jallabex.language.abiclient.parser.FnKind;
import com.jallabex.language.abiclient.types.ArgumentAbi;
import com.jallabex.language.abiclient.types.EnumTypeSpec;
import com.jallabex.language.abiclient.types.EnumVariant;
import com.jallabex.language.abiclient.types.FieldAbi;
import com.jallabex.language.abiclient.types.FileAbi;
import com.jallabex.language.abiclient.types.FnAbi;
import com.jallabex.language.abiclient.types.MapTypeSpec;
import com.jallabex.language.abiclient.types.NamedTypeRef;
import com.jallabex.language.abiclient.types.NamedTypeSpec;
import com.jallabex.language.abiclient.types.OptionTypeSpec;
import com.jallabex.language.abiclient.types.SetTypeSpec;
import com.jallabex.language.abiclient.types.SimpleTypeSpec;
import com.jallabex.language.abiclient.types.SizedByteArrayTypeSpec;
import com.jallabex.language.abiclient.types.StructTypeSpec;
import com.jallabex.language.abiclient.types.TypeSpec;
import com.jallabex.language.abiclient.types.VecTypeSpec;
import com.jallabex.language.partisiacli.ActionRpcBuilder;
import com.jallabex.language.partisiacli.ContractInfo;
import com.jallabex.language.partisiacli.FileManager;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Prints a contract's address, its actions with their argument names, and its state decoded with
 * the ABI, or in hex when there is no ABI.
 */
public final class ContractInformationPrinter {
  private final Show show;
  private final BlockchainClient client;
  private final FileManager fileManager;
  private final PrintStream out;

  /**
   * Creates a printer.
   *
   * @param show the contract and options to show
   * @param client the chain's client
   * @param fileManager for reading an ABI file
   * @param out where to print
   */
  public ContractInformationPrinter(
      Show show, BlockchainClient client, FileManager fileManager, PrintStream out) {
    this.show = show;
    this.client = client;
    this.fileManager = fileManager;
    this.out = out;
  }

  /** Prints the contract's information. */
  public void printInfo() {
    ContractInfo contractInfo =
        new ContractInfo(show.contractAddress, client, show.abiOption.abiFile, fileManager);
    // State is fetched before the ABI, so a chain-sourced ABI reuses the cached state instead of
    // asking again.
    ContractState state = contractInfo.getState();
    FileAbi abi = contractInfo.getAbi();
    out.println("Contract: " + show.contractAddress.writeAsString());
    if (abi == null) {
      out.println("State (hex, no abi): " + HexFormat.of().formatHex(state.state()));
      return;
    }
    out.println("Actions:");
    for (FnAbi function : abi.contract().functions()) {
      // Only functions of kind Action are listed, with argument names but no types.
      if (function.kind() == FnKind.Action) {
        out.println("  %s(%s)".formatted(function.name(), function.arguments().stream()
            .map(ArgumentAbi::name).collect(Collectors.joining(", "))));
      }
    }
    // Empty state bytes print "empty" and are never decoded; otherwise decoding starts at the
    // first byte with the contract's state type.
    out.println("State: " + (state.state().length == 0 ? "empty"
        : read(SafeDataInputStream.createFromBytes(state.state()), abi.contract().stateType(),
            abi.contract())));
  }

  /**
   * Decodes a value: numbers in decimal, byte types in hex, strings quoted, Vec and Set as [..],
   * Map as {key: value, ..}, Option as none or some(..), struct and enum variant as Name {..}.
   */
  static String read(SafeDataInputStream in, TypeSpec type, ContractAbi contract) {
    if (type instanceof SimpleTypeSpec simple) {
      TypeSpec.TypeIndex typeIndex = simple.typeIndex();
      if (typeIndex == TypeSpec.TypeIndex.String) {
        return "\"" + in.readString() + "\"";
      } else if (typeIndex == TypeSpec.TypeIndex.bool) {
        return String.valueOf(in.readBoolean());
      }
      // Fixed-size values take byteLength bytes; non-integers among them are shown as hex.
      byte[] bytes = in.readBytes(ActionRpcBuilder.byteLength(typeIndex));
      if (!ActionRpcBuilder.isInteger(typeIndex)) {
        return HexFormat.of().formatHex(bytes);
      }
      // Signed types are read as two's complement and unsigned ones as magnitudes, so the byte FF
      // prints -1 for i8 and 255 for u8.
      return (typeIndex.name().startsWith("i") ? new BigInteger(bytes) : new BigInteger(1, bytes))
          .toString();
    } else if (type instanceof VecTypeSpec vec) {
      return "[" + readItems(in, List.of(vec.valueType()), contract, "") + "]";
    } else if (type instanceof SetTypeSpec set) {
      return "[" + readItems(in, List.of(set.valueType()), contract, "") + "]";
    } else if (type instanceof MapTypeSpec map) {
      return "{" + readItems(in, List.of(map.keyType(), map.valueType()), contract, ": ") + "}";
    } else if (type instanceof OptionTypeSpec option) {
      // A flag byte precedes the value, which is read only when the flag is true.
      return in.readBoolean() ? "some(" + read(in, option.valueType(), contract) + ")" : "none";
    } else if (type instanceof SizedByteArrayTypeSpec sized) {
      return HexFormat.of().formatHex(in.readBytes(sized.length()));
    }
    NamedTypeSpec namedType = contract.getNamedType((NamedTypeRef) type);
    if (namedType instanceof EnumTypeSpec enumType) {
      // The discriminant is one unsigned byte; a value matching no variant throws.
      int discriminant = in.readUnsignedByte();
      EnumVariant variant = enumType.variants().stream()
          .filter(v -> v.discriminant() == discriminant).findFirst()
          .orElseThrow(() -> new RuntimeException("Unknown discriminant %d of %s"
              .formatted(discriminant, enumType.name())));
      // From here on the variant's struct is decoded, and its name is the one printed.
      namedType = contract.getNamedType(variant.def());
    }
    List<String> fields = new ArrayList<>();
    // Every named type that is not an enum is cast to a struct. A struct with fields x and y
    // prints as "Point {x: 1, y: 2}".
    for (FieldAbi field : ((StructTypeSpec) namedType).fields()) {
      fields.add(field.name() + ": " + read(in, field.type(), contract));
    }
    return namedType.name() + " {" + String.join(", ", fields) + "}";
  }

  /** Reads an int count, then that many items, each of the given types joined by the separator. */
  private static String readItems(
      SafeDataInputStream in, List<TypeSpec> itemTypes, ContractAbi contract, String separator) {
    List<String> items = new ArrayList<>();
    // A count of zero or less gives no items. For a map, each key and value are joined by ": ",
    // giving "{1: "a", 2: "b"}".
    for (int count = in.readInt(); count > 0; count--) {
      items.add(itemTypes.stream().map(itemType -> read(in, itemType, contract))
          .collect(Collectors.joining(separator)));
    }
    return String.join(", ", items);
  }
}
