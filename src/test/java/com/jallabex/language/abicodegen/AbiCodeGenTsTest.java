/*
 * Tests the TypeScript generator and AbiCodeGenHelper against examples/zk.abi and one hand-built
 * ABI, and checks ExecutorFactory's thread names. The example ABI is read and parsed once into
 * static fields. The generator takes the raw bytes, while the helper tests use the parsed
 * contract. The generated code is checked by substrings, so text around them may change without
 * failing.
 */
package com.jallabex.language.abicodegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivovex.stream.SafeDataOutputStream;
import com.brivovex.tools.thread.ExecutorFactory;
import com.jallabex.language.abiclient.parser.AbiParser;
import com.jallabex.language.abiclient.parser.ContractAbi;
import com.jallabex.language.abiclient.types.NamedTypeSpec;
import com.jallabex.language.abiclient.types.StructTypeSpec;
import com.jallabex.language.abiclient.types.TypeSpec;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** The TypeScript generation and its helpers, on the example ABI, and ExecutorFactory. */
final class AbiCodeGenTsTest {
  /**
   * Read when the class loads. A missing file becomes a RuntimeException, so class initialization
   * fails and no test runs.
   */
  private static final byte[] ABI = readAbi();
  private static final ContractAbi CONTRACT = new AbiParser(ABI).parseAbi().contract();

  private static byte[] readAbi() {
    try {
      return Files.readAllBytes(Path.of("examples/zk.abi"));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Reduces named types to their names, so the sets compare regardless of order and of the spec
   * objects.
   */
  private static Set<String> names(Set<NamedTypeSpec> namedTypes) {
    return namedTypes.stream().map(NamedTypeSpec::name).collect(Collectors.toSet());
  }

  @Test
  void generatesTypeScript() {
    String code = new AbiCodeGenTs(ABI, new CliOptions(true, true, true, List.of("Shape")))
        .generateCode();
    for (String expected : List.of("export interface TokenState {\n  owner: BlockchainAddress;",
        "  balances: Map<BlockchainAddress, BN>;\n  flags: boolean[];\n  tags: number[];\n"
            + "  limit: Option<number>;\n  shape: Shape;\n}",
        "export type Shape = \n  | ShapeCircle\n  | ShapeSquare;",
        "export enum ShapeD {\n  Circle = 0,\n  Square = 1\n}",
        "function fromScValueShapeSquare(structValue: ScValueStruct): ShapeSquare {",
        "export function deserializeTokenState(bytes: Buffer): TokenState {",
        "export function deserializeShape(bytes: Buffer): Shape {",
        "export function setShape(shape: Shape): Buffer {\n"
            + "  const fnBuilder = new FnRpcBuilder(\"set_shape\", fileAbi.contract);\n"
            + "  buildRpcShape(shape, fnBuilder);",
        "function buildRpcShapeSquare(value: ShapeSquare, builder: AbstractBuilder) {",
        "export function update(limit: Option<number>, tags: number[], "
            + "balances: Map<BlockchainAddress, BN>, flags: boolean[]): Buffer {")) {
      // Each snippet is its own assertion and serves as the failure message, so a failure names
      // the missing text.
      assertTrue(code.contains(expected), expected);
    }
    // TokenState is the state struct and is not among findRpcStructs' result in helperRules, so no
    // rpc builder is expected for it.
    assertFalse(code.contains("function buildRpcTokenState"));
  }

  @Test
  void importsTypesNestedInVectorsAndOptions() {
    // A state struct S { h: Vec<Hash>, k: Option<PublicKey> } and no functions.
    byte[] abi = SafeDataOutputStream.serialize(out -> {
      // Hand-writes the ABI described above: the header, the struct S with fields h and k, then
      // writeInt(0) for the empty function list, and Named with 0 to make S the state.
      out.writeBytes("ABI".getBytes());
      out.writeBoolean(false);
      out.writeInt(1);
      out.writeByte(0);
      out.writeString("S");
      out.writeInt(2);
      out.writeString("h");
      // Each field type is written as TypeIndex ordinals, the container first and then its element
      // type.
      out.writeByte(TypeSpec.TypeIndex.Vec.ordinal());
      out.writeByte(TypeSpec.TypeIndex.Hash.ordinal());
      out.writeString("k");
      out.writeByte(TypeSpec.TypeIndex.Option.ordinal());
      out.writeByte(TypeSpec.TypeIndex.PublicKey.ordinal());
      out.writeInt(0);
      out.writeByte(TypeSpec.TypeIndex.Named.ordinal());
      out.writeByte(0);
    });
    String code = new AbiCodeGenTs(abi, new CliOptions(true, true, true, List.of()))
        .generateCode();
    // Hash and BlockchainPublicKey must be imported although they occur only inside Vec and
    // Option. The expected text also fixes their order after BlockchainAddress.
    assertTrue(code.contains("BlockchainAddress,\n  Hash,\n  BlockchainPublicKey\n}"), code);
  }

  @Test
  void helperRules() {
    // Underscores are dropped and the next letter is upper-cased. A run such as a__b collapses to
    // aB.
    assertEquals("transferFrom", AbiCodeGenHelper.toCamelCase("transfer_from"));
    assertEquals("aB", AbiCodeGenHelper.toCamelCase("a__b"));
    // Circle and Square are Shape's variant structs, and Shape itself is not in this set.
    assertEquals(Set.of("Circle", "Square"),
        names(AbiCodeGenHelper.findEnumStructs(CONTRACT.namedTypes(), CONTRACT)));
    // set_shape takes a Shape, so Shape and both of its variant structs count as rpc structs.
    assertEquals(Set.of("Shape", "Circle", "Square"),
        names(AbiCodeGenHelper.findRpcStructs(CONTRACT.functions(), CONTRACT)));
    // Named type 0 is the state struct and type 2 is not.
    assertTrue(AbiCodeGenHelper.isStateStruct(
        (StructTypeSpec) CONTRACT.namedTypes().get(0), CONTRACT));
    assertFalse(AbiCodeGenHelper.isStateStruct(
        (StructTypeSpec) CONTRACT.namedTypes().get(2), CONTRACT));
  }

  @Test
  void executorThreadsShareOneCounter() throws Exception {
    ExecutorService first = ExecutorFactory.newSingle("first");
    ExecutorService second = ExecutorFactory.newSingle("second");
    // get() waits for each task, so the first thread has its name before the second executor runs
    // anything.
    String firstName = first.submit(() -> Thread.currentThread().getName()).get();
    String secondName = second.submit(() -> Thread.currentThread().getName()).get();
    first.shutdown();
    second.shutdown();
    // The check holds only if both factories draw from one counter. For example, first-4 must be
    // followed by second-5.
    int number = Integer.parseInt(firstName.substring("first-".length()));
    assertEquals("second-" + (number + 1), secondName);
  }
}
