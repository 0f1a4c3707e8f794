/*
 * Calls ContractInformationPrinter.read directly on hex bytes and a type from examples/zk.abi,
 * checking variant, option, signed and error cases.
 */
package com.jallabex.language.partisiacli.parser.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivovex.stream.SafeDataInputStream;
import com.jallabex.language.abiclient.parser.ContractAbi;
import com.jallabex.language.abiclient.types.NamedTypeRef;
import com.jallabex.language.abiclient.types.OptionTypeSpec;
import com.jallabex.language.abiclient.types.SimpleTypeSpec;
import com.jallabex.language.abiclient.types.TypeSpec;
import com.jallabex.language.partisiacli.ContractInfo;
import com.jallabex.language.partisiacli.FileManager;
import java.nio.file.Path;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** The decoding rules that the seeded state in MainTest does not reach. */
final class ContractInformationPrinterTest {
  private static final ContractAbi CONTRACT = ContractInfo.loadFileAbi(
      Path.of("examples/zk.abi"), new FileManager(Path.of(""))).contract();

  private static String read(String hex, TypeSpec type) {
    return ContractInformationPrinter.read(
        SafeDataInputStream.createFromBytes(HexFormat.of().parseHex(hex)), type, CONTRACT);
  }

  @Test
  void decodesVariantsAndNone() {
    // Named type 1 is Shape: discriminant 01 selects Square, and 00000007 is its side.
    assertEquals("Square {side: 7}", read("0100000007", new NamedTypeRef(1)));
    // 00 is none, with no value bytes after it.
    assertEquals("none", read("00", new OptionTypeSpec(new SimpleTypeSpec(TypeSpec.TypeIndex.u8))));
    // 80 read as a signed byte is -128.
    assertEquals("-128", read("80", new SimpleTypeSpec(TypeSpec.TypeIndex.i8)));
    // Discriminant 5 names no Shape variant, so read throws.
    assertEquals("Unknown discriminant 5 of Shape",
        assertThrows(RuntimeException.class, () -> read("05", new NamedTypeRef(1))).getMessage());
  }
}
