/*
 * Tests ActionRpcBuilder.actionToRpc on examples/zk.abi. The rpc helper splits an argument string
 * on single spaces, encodes it and returns hex, and assertFails compares the exact exception
 * message.
 */
package com.jallabex.language.partisiacli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jallabex.language.abiclient.types.FileAbi;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The encoding of command line arguments, against the example ABI. */
final class ActionRpcBuilderTest {
  private static final FileAbi ABI =
      ContractInfo.loadFileAbi(Path.of("examples/zk.abi"), new FileManager(Path.of("")));
  /**
   * A 21-byte address in hex, the length that the "Expected 21 bytes" check below asks for.
   */
  private static final String ACCOUNT = "00" + "aa".repeat(20);

  private static String rpc(String action, String arguments) {
    return HexFormat.of().formatHex(
        ActionRpcBuilder.actionToRpc(action, List.of(arguments.split(" ")), ABI));
  }

  private static void assertFails(String message, String action, String arguments) {
    assertEquals(message, assertThrows(RuntimeException.class, () -> rpc(action, arguments))
        .getMessage());
  }

  @Test
  void encodesEveryKind() {
    // Traced: "some -3" gives 01, then fffffffd as a four-byte -3. Each list is a four-byte count
    // followed by its items: tags as single bytes, the map entry as the address and then 5 in 16
    // bytes, and flags as 01 and 00.
    assertEquals("03" + "01fffffffd" + "00000002" + "0102" + "00000001" + ACCOUNT
            + "0".repeat(30) + "05" + "00000002" + "0100",
        rpc("update", "some -3 [ 1 2 ] [ " + ACCOUNT + " 5 ] [ true false ]"));
    // none is a single 00 byte, and each empty list is a zero count.
    assertEquals("0300000000000000000000000000", rpc("update", "none [ ] [ ] [ ]"));
    assertEquals("020100000007", rpc("set_shape", "Square 7"));
    // A string is a four-byte length, 5 here, followed by its bytes. The first byte of each
    // expected rpc differs per action.
    assertEquals("ff0000000548656c6c6f", rpc("initialize", "Hello"));
    // 2^128-1, the largest u128, encodes as 16 ff bytes.
    assertEquals("01" + ACCOUNT + "f".repeat(32), rpc("transfer", ACCOUNT + " " + "3402823669"
        + "20938463463374607431768211455"));
  }

  @Test
  void rejectsMalformedArguments() {
    // Splitting "" on a space still gives one empty argument.
    assertFails("Unknown action: nope", "nope", "");
    assertFails("Too few arguments for 'transfer': missing u128", "transfer", ACCOUNT);
    assertFails("Too many arguments for 'set_shape': 9", "set_shape", "Circle 1 9");
    assertFails("Invalid u128: 1.5", "transfer", ACCOUNT + " 1.5");
    assertFails("Out of range for u128: -1", "transfer", ACCOUNT + " -1");
    // 2147483648 is one more than the i32 maximum.
    assertFails("Out of range for i32: 2147483648", "update", "some 2147483648");
    assertFails("Expected 21 bytes in hex, got 1: 00", "transfer", "00 1");
    assertFails("Invalid hex: xy", "transfer", "xy 1");
    assertFails("Expected 'none' or 'some', got: maybe", "update", "maybe");
    assertFails("Expected '[' to start a Set, got: 1", "update", "none 1");
    assertFails("Expected true or false, got: yes", "update", "none [ ] [ ] [ yes ]");
    assertFails("Unknown variant of Shape: Triangle", "set_shape", "Triangle");
  }
}
