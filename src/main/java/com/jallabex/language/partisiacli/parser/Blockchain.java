/*
 * Root picocli command holding the contract and transaction subcommands and the --net option they
 * share.
 */
package com.jallabex.language.partisiacli.parser;

import com.jallabex.language.partisiacli.parser.contract.Contract;
import com.jallabex.language.partisiacli.parser.transaction.Transaction;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * The root command. Its target selects the network for every subcommand.
 */
@Command(name = "cli", mixinStandardHelpOptions = true,
    subcommands = {Contract.class, Transaction.class},
    description = "Command line client for the blockchain.")
public final class Blockchain {

  /** The networks that can be targeted. */
  public enum Target {
    /**
     * Lowercase constant names matter, since BlockchainNet uses them as the keys in
     * nets.properties.
     */
    testnet, mainnet
  }

  // Picocli expands the placeholders to the enum constants and the default, testnet.
  @Option(names = "--net", description = "The network: ${COMPLETION-CANDIDATES} (default: "
      + "${DEFAULT-VALUE}).")
  public Target target = Target.testnet;
}
