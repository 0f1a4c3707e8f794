/*
 * Holds the arguments of sign: two positional files, the unsigned input first and the signed
 * output second, plus the key and gas options.
 */
package com.jallabex.language.partisiacli.parser.transaction.file;

import com.jallabex.language.partisiacli.parser.transaction.sharedoptions.SignOptions;
import java.nio.file.Path;
import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;
import picocli.CommandLine.Parameters;

/**
 * Signs an unsigned transaction file.
 */
@Command(name = "sign", mixinStandardHelpOptions = true,
    description = "Signs a transaction written by --build-output.")
public final class Sign extends Prebuilt {

  @Parameters(index = "0", description = "The unsigned transaction.")
  public Path inputFile;

  @Parameters(index = "1", description = "Where to write the signed transaction.")
  public Path outputFile;

  /**
   * Adds --privatekey and --gas. Gas stays 0 when it is not given.
   */
  @Mixin
  public SignOptions signOptions;
}
