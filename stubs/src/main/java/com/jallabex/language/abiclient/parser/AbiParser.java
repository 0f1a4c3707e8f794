// Stand-in for the outside ABI client library: parses the binary ABI format below.
package com.jallabex.language.abiclient.parser;

import com.brivovex.stream.SafeDataInputStream;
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
import com.jallabex.language.abiclient.types.TypeSpec.TypeIndex;
import com.jallabex.language.abiclient.types.VecTypeSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Parses a binary ABI. All numbers are big-endian; a list is an int count, then its items; a
 * string is an int length, then UTF-8.
 *
 * <pre>
 * abi        = "ABI" zk:bool namedTypes:list(namedType) functions:list(function) stateType:type
 * namedType  = 0:u8 name:string fields:list(name:string type)              (a struct)
 *            | 1:u8 name:string variants:list(discriminant:u8 struct:u8)   (an enum)
 * function   = kind:u8 (0 Init, 1 Action, 2 Callback) name:string shortname:u8
 *              arguments:list(name:string type)
 * type       = typeIndex:u8 (the order of TypeSpec.TypeIndex), then
 *              for Named the index:u8, for Vec, Set and Option the inner type,
 *              for Map the key type and the value type, for SizedByteArray the length:u8
 * </pre>
 */
public final class AbiParser {
  private final SafeDataInputStream in;

  /**
   * Creates a parser.
   *
   * @param bytes the binary ABI
   */
  public AbiParser(byte[] bytes) {
    this.in = SafeDataInputStream.createFromBytes(bytes);
  }

  /**
   * Parses the ABI.
   *
   * @return the parsed ABI
   */
  public FileAbi parseAbi() {
    if (!Arrays.equals(in.readBytes(3), "ABI".getBytes())) {
      throw new RuntimeException("Not an ABI: the header is not \"ABI\"");
    }
    boolean zk = in.readBoolean();
    List<NamedTypeSpec> namedTypes = list(this::namedType);
    List<FnAbi> functions = list(this::function);
    return new FileAbi(new ContractAbi(zk, namedTypes, functions, type()));
  }

  private <T> List<T> list(Supplier<T> item) {
    int count = in.readInt();
    List<T> items = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      items.add(item.get());
    }
    return items;
  }

  private NamedTypeSpec namedType() {
    int kind = in.readUnsignedByte();
    String name = in.readString();
    if (kind == 0) {
      return new StructTypeSpec(name, list(() -> new FieldAbi(in.readString(), type())));
    } else if (kind == 1) {
      return new EnumTypeSpec(name, list(() ->
          new EnumVariant(in.readUnsignedByte(), new NamedTypeRef(in.readUnsignedByte()))));
    }
    throw new RuntimeException("Unknown named type kind: " + kind);
  }

  private FnAbi function() {
    int kind = in.readUnsignedByte();
    if (kind >= FnKind.values().length) {
      throw new RuntimeException("Unknown function kind: " + kind);
    }
    return new FnAbi(FnKind.values()[kind], in.readString(), in.readUnsignedByte(),
        list(() -> new ArgumentAbi(in.readString(), type())));
  }

  private TypeSpec type() {
    int index = in.readUnsignedByte();
    if (index >= TypeIndex.values().length) {
      throw new RuntimeException("Unknown type index: " + index);
    }
    return switch (TypeIndex.values()[index]) {
      case Named -> new NamedTypeRef(in.readUnsignedByte());
      case Vec -> new VecTypeSpec(type());
      case Set -> new SetTypeSpec(type());
      case Option -> new OptionTypeSpec(type());
      case Map -> new MapTypeSpec(type(), type());
      case SizedByteArray -> new SizedByteArrayTypeSpec(in.readUnsignedByte());
      default -> new SimpleTypeSpec(TypeIndex.values()[index]);
    };
  }
}
