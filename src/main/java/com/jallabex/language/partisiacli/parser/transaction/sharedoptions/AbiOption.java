/*
 * Mixin holding the --abi file, which is null when the option is absent.
 */
package com.jallabex.language.partisiacli.parser.transaction.sharedoptions;

import java.nio.file.Path;
import picocli.CommandLine.Option;

/**
 * An ABI file to use instead of the one on the chain.
 */
public final class AbiOption {

  @Option(names = "--abi", paramLabel = "<file>", description = "ABI file to use instead of the "
      + "contract's ABI on the chain.")
  public Path abiFile;
}
