/*
 * Encodes a contract call from command line words, following the argument types of the function
 * found in the ABI. One builder owns a queue of the words, and the recursive write methods consume
 * that queue front to back as they walk each type. The same simple-type sizes and integer test are
 * public so that ContractInformationPrinter can decode what is written here. The call fails when
 * words run out before the types do, or when words are left over afterwards.
 */
package com.jallabex.language.partisiacli;

import com.brivovex.stream.SafeDataOutputStream;
import com.jallabex.language.abiclient.parser.ContractAbi;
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
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HexFormat;
import java.util.List;

/**
 * Builds a function's rpc from command line arguments: the shortname byte, then each argument.
 * Each simple value is one argument (integers in decimal, bool true/false, byte types in hex); a
 * struct is its fields in order; an enum its variant's name then its fields; Vec, Set and Map are
 * "[" items "]"; an Option is "none" or "some" and the value.
 */
public final class ActionRpcBuilder {
  private final String actionName;
  /**
   * Shared by every recursive write call, so words must appear in exactly the order the types are
   * walked.
   */
  private final Deque<String> arguments;
  private final ContractAbi contract;

  private ActionRpcBuilder(String actionName, List<String> arguments, ContractAbi contract) {
    this.actionName = actionName;
    this.arguments = new ArrayDeque<>(arguments);
    this.contract = contract;
  }

  /**
   * Builds the rpc of a function.
   *
   * @param actionName the function's name
   * @param arguments the arguments from the command line
   * @param fileAbi the contract's ABI
   * @return the rpc
   */
  public static byte[] actionToRpc(String actionName, List<String> arguments, FileAbi fileAbi) {
    // Takes the first function whose name matches; a name not in the ABI throws before anything is
    // written.
    FnAbi function = fileAbi.contract().functions().stream()
        .filter(f -> f.name().equals(actionName)).findFirst()
        .orElseThrow(() -> new RuntimeException("Unknown action: " + actionName));
    ActionRpcBuilder builder = new ActionRpcBuilder(actionName, arguments, fileAbi.contract());
    byte[] rpc = SafeDataOutputStream.serialize(out -> {
      out.writeByte(function.shortname());
      for (ArgumentAbi argument : function.arguments()) {
        builder.write(out, argument.type());
      }
    });
    // Every argument type has been written by now, so any word still queued is surplus. For a
    // single u64 argument, "5 7" leaves "7" here and throws.
    if (!builder.arguments.isEmpty()) {
      throw new RuntimeException("Too many arguments for '%s': %s"
          .formatted(actionName, String.join(" ", builder.arguments)));
    }
    return rpc;
  }

  /**
   * The size of a number or byte type; 0 for bool and String.
   *
   * @param typeIndex the type
   * @return its size in bytes
   */
  public static int byteLength(TypeSpec.TypeIndex typeIndex) {
    // Fixed widths shared by the writer and the state printer; bool and String are not fixed width
    // and are written by their own stream calls instead.
    return switch (typeIndex) {
      case u8, i8 -> 1;
      case u16, i16 -> 2;
      case u32, i32 -> 4;
      case u64, i64 -> 8;
      case u128, i128 -> 16;
      case u256, Hash -> 32;
      case Address -> 21;
      case PublicKey -> 33;
      case Signature -> 65;
      case BlsPublicKey -> 96;
      case BlsSignature -> 48;
      default -> 0;
    };
  }

  /**
   * Whether the type is an integer.
   *
   * @param typeIndex the type
   * @return true for u8 to u256
   */
  public static boolean isInteger(TypeSpec.TypeIndex typeIndex) {
    // Relies on the TypeIndex constants from u8 through u256 being declared before all other
    // constants.
    return typeIndex.ordinal() <= TypeSpec.TypeIndex.u256.ordinal();
  }

  /**
   * The expected text only goes into the error message; the word itself is taken from the front of
   * the queue.
   */
  private String next(String expected) {
    if (arguments.isEmpty()) {
      throw new RuntimeException("Too few arguments for '%s': missing %s"
          .formatted(actionName, expected));
    }
    return arguments.poll();
  }

  private void write(SafeDataOutputStream out, TypeSpec type) {
    if (type instanceof SimpleTypeSpec simple) {
      writeSimple(out, simple.typeIndex(), next(type.typeIndex().name()));
    } else if (type instanceof VecTypeSpec vec) {
      writeItems(out, type, List.of(vec.valueType()));
    } else if (type instanceof SetTypeSpec set) {
      writeItems(out, type, List.of(set.valueType()));
    } else if (type instanceof MapTypeSpec map) {
      writeItems(out, type, List.of(map.keyType(), map.valueType()));
    } else if (type instanceof OptionTypeSpec option) {
      String argument = next(type.typeIndex().name());
      if (!argument.equals("none") && !argument.equals("some")) {
        throw new RuntimeException("Expected 'none' or 'some', got: " + argument);
      }
      // Writes a true flag only for "some", and only then is the wrapped value read from the
      // following words.
      out.writeBoolean(argument.equals("some"));
      if (argument.equals("some")) {
        write(out, option.valueType());
      }
    } else if (type instanceof SizedByteArrayTypeSpec sized) {
      // The hex must decode to exactly the array's length, or parseHex throws.
      out.writeBytes(parseHex(next(type.typeIndex().name()), sized.length()));
    } else {
      // Every type not matched above is treated as a NamedTypeRef and resolved through the
      // contract.
      writeNamed(out, contract.getNamedType((NamedTypeRef) type));
    }
  }

  private void writeNamed(SafeDataOutputStream out, NamedTypeSpec namedType) {
    StructTypeSpec struct;
    if (namedType instanceof EnumTypeSpec enumType) {
      String variantName = next("a variant of " + enumType.name());
      // A variant is picked by the name of its struct, and its discriminant byte is written before
      // that struct's fields.
      EnumVariant variant = enumType.variants().stream()
          .filter(v -> contract.getNamedType(v.def()).name().equals(variantName)).findFirst()
          .orElseThrow(() -> new RuntimeException("Unknown variant of %s: %s"
              .formatted(enumType.name(), variantName)));
      out.writeByte(variant.discriminant());
      struct = (StructTypeSpec) contract.getNamedType(variant.def());
    } else {
      struct = (StructTypeSpec) namedType;
    }
    for (FieldAbi field : struct.fields()) {
      write(out, field.type());
    }
  }

  /** Writes "[" items "]" as an int count, then each item's values in the given types. */
  private void writeItems(SafeDataOutputStream out, TypeSpec type, List<TypeSpec> itemTypes) {
    String open = next(type.typeIndex().name());
    if (!open.equals("[")) {
      throw new RuntimeException("Expected '[' to start a %s, got: %s"
          .formatted(type.typeIndex(), open));
    }
    List<byte[]> items = new ArrayList<>();
    // When the words run out, peek returns null and the loop continues, so the next write call
    // throws "Too few arguments" instead of looping. For a Vec<u8>, "[ 1 2 ]" gives count 2
    // followed by bytes 01 02.
    while (!"]".equals(arguments.peek())) {
      items.add(SafeDataOutputStream.serialize(
          itemOut -> itemTypes.forEach(itemType -> write(itemOut, itemType))));
    }
    // Drops the closing "]" that ended the loop.
    arguments.poll();
    out.writeInt(items.size());
    items.forEach(out::writeBytes);
  }

  private static void writeSimple(
      SafeDataOutputStream out, TypeSpec.TypeIndex typeIndex, String argument) {
    if (typeIndex == TypeSpec.TypeIndex.String) {
      out.writeString(argument);
    } else if (typeIndex == TypeSpec.TypeIndex.bool) {
      if (!argument.equals("true") && !argument.equals("false")) {
        throw new RuntimeException("Expected true or false, got: " + argument);
      }
      out.writeBoolean(argument.equals("true"));
    } else if (isInteger(typeIndex)) {
      out.writeBytes(parseInteger(typeIndex, argument));
    } else {
      // The remaining simple types are fixed-size byte values given in hex.
      out.writeBytes(parseHex(argument, byteLength(typeIndex)));
    }
  }

  /** Parses a decimal integer into its big-endian two's complement bytes. */
  private static byte[] parseInteger(TypeSpec.TypeIndex typeIndex, String argument) {
    BigInteger value;
    try {
      value = new BigInteger(argument);
    } catch (NumberFormatException e) {
      throw new RuntimeException("Invalid %s: %s".formatted(typeIndex, argument));
    }
    int bits = byteLength(typeIndex) * 8;
    // Signedness comes from the type name's prefix: i8 through i256 are signed and u8 through u256
    // unsigned.
    boolean signed = typeIndex.name().startsWith("i");
    // Signed values need bitLength below the width and unsigned ones at most the width. For i8,
    // 127 and -128 pass while 128 and -129 fail; for u8, 255 passes and 256 and -1 fail.
    if (signed ? value.bitLength() >= bits : value.signum() < 0 || value.bitLength() > bits) {
      throw new RuntimeException("Out of range for %s: %s".formatted(typeIndex, argument));
    }
    byte[] bytes = new byte[byteLength(typeIndex)];
    // The array is prefilled with the sign byte and then gets the low bytes of toByteArray
    // right-aligned. For u8 255, toByteArray is 00 FF and only FF is copied; for i16 -2, the
    // single byte FE lands after an FF fill, giving FF FE.
    Arrays.fill(bytes, (byte) (value.signum() < 0 ? 0xFF : 0));
    byte[] minimal = value.toByteArray();
    int copied = Math.min(minimal.length, bytes.length);
    System.arraycopy(minimal, minimal.length - copied, bytes, bytes.length - copied, copied);
    return bytes;
  }

  private static byte[] parseHex(String argument, int length) {
    byte[] bytes;
    try {
      // HexFormat rejects odd lengths and non-hex characters with IllegalArgumentException. An
      // empty string yields zero bytes, which passes only when the expected length is 0.
      bytes = HexFormat.of().parseHex(argument);
    } catch (IllegalArgumentException e) {
      throw new RuntimeException("Invalid hex: " + argument);
    }
    if (bytes.length != length) {
      throw new RuntimeException("Expected %d bytes in hex, got %d: %s"
          .formatted(length, bytes.length, argument));
    }
    return bytes;
  }
}
