/*
 * Reads an ABI file given as the first argument and prints the TypeScript that AbiCodeGenTs
 * generates from it. All three reader and writer switches are on, and the remaining arguments are
 * passed as the named types to read. Generation runs as one task on a single executor, and get()
 * waits for its result.
 */
import com.brivovex.tools.thread.ExecutorFactory;
import com.jallabex.language.abicodegen.AbiCodeGenTs;
import com.jallabex.language.abicodegen.CliOptions;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Example: prints the TypeScript generated from the ABI file given as the first argument, the
 * generation running on an executor made by ExecutorFactory. Extra arguments name named types to
 * generate a reader for.
 */
public final class GenerateTs {

  public static void main(String[] args) throws Exception {
    byte[] abi = Files.readAllBytes(Path.of(args[0]));
    CliOptions options =
        new CliOptions(true, true, true, List.of(args).subList(1, args.length));
    ExecutorService executor = ExecutorFactory.newSingle("codegen");
    try {
      System.out.print(executor.submit(() -> new AbiCodeGenTs(abi, options).generateCode()).get());
    } finally {
      // Shutdown sits in finally so the executor is released even when generation throws.
      executor.shutdown();
    }
  }
}
