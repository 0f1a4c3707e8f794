/*
 * Mixin for the signing key file and the gas amount.
 */
package com.jallabex.language.partisiacli.parser.transaction.sharedoptions;

import java.nio.file.Path;
import picocli.CommandLine.Option;

/**
 * The key and gas to sign with.
 */
public final class SignOptions {

  @Option(names = "--privatekey", paramLabel = "<file>",
      description = "File holding the private key in hex.")
  public Path privateKey;

  /**
   * Stays 0 when --gas is absent.
   */
  @Option(names = "--gas", paramLabel = "<n>", description = "Gas to pay for the transaction.")
  public long gas;
}
