/*
 * Holds the arguments of deploy: the wasm file, the ABI file and the init arguments, plus the
 * options Build shares.
 */
package com.jallabex.language.partisiacli.parser.transaction.payload;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;

/**
 * Deploys a contract, its init arguments encoded with its ABI.
 */
@Command(name = "deploy", mixinStandardHelpOptions = true, description = "Deploys a contract.")
public final class Deploy extends Build {

  @Parameters(index = "0", description = "The contract's wasm file.")
  public Path bytecodeFile;

  @Parameters(index = "1", description = "The contract's ABI file.")
  public Path abiFile;

  /**
   * Takes everything after the two files, and stays empty when the init function takes no
   * arguments.
   */
  @Parameters(index = "2..*", description = "The init function's arguments.")
  public List<String> initParameters = new ArrayList<>();

  /**
   * Stays 0 unless given. MainTest passes 25 for both a public and a zk deploy.
   */
  @Option(names = "--collateral", paramLabel = "<n>",
      description = "Collateral for a zk contract.")
  public long collateral;
}
