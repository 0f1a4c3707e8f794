/*
 * Static helpers that turn ABI names into camel case and decide which named types the TypeScript
 * generation must cover. It collects the structs used as enum variants, the named types reachable
 * from function arguments, and whether a struct is the contract's state. Reachability recurses
 * through container types first, then into struct fields or enum variants, and a shared set both
 * gathers the results and stops repeated visits.
 */
package com.jallabex.language.abicodegen;

import com.jallabex.language.abiclient.parser.ContractAbi;
import com.jallabex.language.abiclient.types.ArgumentAbi;
import com.jallabex.language.abiclient.types.EnumTypeSpec;
import com.jallabex.language.abiclient.types.EnumVariant;
import com.jallabex.language.abiclient.types.FieldAbi;
import com.jallabex.language.abiclient.types.FnAbi;
import com.jallabex.language.abiclient.types.MapTypeSpec;
import com.jallabex.language.abiclient.types.NamedTypeRef;
import com.jallabex.language.abiclient.types.NamedTypeSpec;
import com.jallabex.language.abiclient.types.OptionTypeSpec;
import com.jallabex.language.abiclient.types.SetTypeSpec;
import com.jallabex.language.abiclient.types.StructTypeSpec;
import com.jallabex.language.abiclient.types.TypeSpec;
import com.jallabex.language.abiclient.types.VecTypeSpec;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Helpers of the code generation: names and which named types need which code. */
public final class AbiCodeGenHelper {

  private AbiCodeGenHelper() {}

  /**
   * Turns snake case into camel case, e.g. "transfer_from" into "transferFrom".
   *
   * @param name the name
   * @return the name in camel case
   */
  public static String toCamelCase(String name) {
    StringBuilder builder = new StringBuilder();
    // Set by an underscore and cleared by the next character, so runs of underscores act as one
    // and are dropped: "_a__b" becomes "AB", and "x_" becomes "x".
    boolean upper = false;
    for (char c : name.toCharArray()) {
      if (c == '_') {
        upper = true;
      } else {
        builder.append(upper ? Character.toUpperCase(c) : c);
        upper = false;
      }
    }
    return builder.toString();
  }

  /**
   * The structs that are variants of an enum.
   *
   * @param namedTypes the named types
   * @param contract the contract they belong to
   * @return the variant structs
   */
  public static Set<NamedTypeSpec> findEnumStructs(
      List<NamedTypeSpec> namedTypes, ContractAbi contract) {
    Set<NamedTypeSpec> enumStructs = new HashSet<>();
    for (NamedTypeSpec namedType : namedTypes) {
      if (namedType instanceof EnumTypeSpec enumType) {
        for (EnumVariant variant : enumType.variants()) {
          // Each variant's def resolves to its struct; the HashSet keeps a struct once even when
          // several enums name it.
          enumStructs.add(contract.getNamedType(variant.def()));
        }
      }
    }
    return enumStructs;
  }

  /**
   * The named types reachable from the functions' arguments, through vectors, options, maps,
   * sets, struct fields and enum variants.
   *
   * @param functions the functions
   * @param contract the contract they belong to
   * @return the named types an rpc may hold
   */
  public static Set<NamedTypeSpec> findRpcStructs(List<FnAbi> functions, ContractAbi contract) {
    Set<NamedTypeSpec> rpcStructs = new HashSet<>();
    for (FnAbi function : functions) {
      for (ArgumentAbi argument : function.arguments()) {
        addReachable(argument.type(), contract, rpcStructs);
      }
    }
    return rpcStructs;
  }

  /**
   * Containers are unwrapped first, so a Vec<Option<Foo>> reaches Foo through two nested calls
   * before Foo itself is handled.
   */
  private static void addReachable(TypeSpec type, ContractAbi contract, Set<NamedTypeSpec> found) {
    for (TypeSpec nested : nestedTypes(type)) {
      addReachable(nested, contract, found);
    }
    // found.add returns false for a type already present, which skips its fields and keeps
    // self-referencing or mutually referencing types from recursing forever.
    if (type instanceof NamedTypeRef ref && found.add(contract.getNamedType(ref))) {
      if (contract.getNamedType(ref) instanceof StructTypeSpec struct) {
        for (FieldAbi field : struct.fields()) {
          addReachable(field.type(), contract, found);
        }
      } else {
        // Any named type that is not a struct is cast to an enum. Each variant def is itself a
        // NamedTypeRef, so the recursive call adds the variant struct and then its fields.
        for (EnumVariant variant : ((EnumTypeSpec) contract.getNamedType(ref)).variants()) {
          addReachable(variant.def(), contract, found);
        }
      }
    }
  }

  /**
   * The types held directly by a vector, option, set or map.
   *
   * @param type the type
   * @return its value types, with a map's key type first; empty for any other type
   */
  static List<TypeSpec> nestedTypes(TypeSpec type) {
    if (type instanceof VecTypeSpec vec) {
      return List.of(vec.valueType());
    } else if (type instanceof OptionTypeSpec option) {
      return List.of(option.valueType());
    } else if (type instanceof SetTypeSpec set) {
      return List.of(set.valueType());
    } else if (type instanceof MapTypeSpec map) {
      return List.of(map.keyType(), map.valueType());
    }
    return List.of();
  }

  /**
   * Whether the struct is the contract's state.
   *
   * @param structType the struct
   * @param contract the contract
   * @return true when the state type refers to the struct
   */
  public static boolean isStateStruct(StructTypeSpec structType, ContractAbi contract) {
    // False when the state type is not a named reference; otherwise the resolved named type is
    // compared by equals.
    return contract.stateType() instanceof NamedTypeRef ref
        && contract.getNamedType(ref).equals(structType);
  }
}
