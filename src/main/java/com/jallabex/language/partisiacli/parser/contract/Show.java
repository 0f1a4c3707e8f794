/*
 * Holds the parsed arguments of the show subcommand. Picocli sets its public fields from the
 * command line, and the class adds no behavior of its own.
 */
package com.jallabex.language.partisiacli.parser.contract;

import com.jallabex.BlockchainAddress;
import com.jallabex.language.partisiacli.parser.AddressConverter;
import com.jallabex.language.partisiacli.parser.transaction.sharedoptions.AbiOption;
import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;
import picocli.CommandLine.Parameters;

/**
 * Shows a contract's actions and state.
 */
@Command(name = "show", mixinStandardHelpOptions = true,
    description = "Shows a contract's address, actions and state.")
public final class Show implements ContractSubcommand {

  /**
   * The first positional argument, turned into an address by AddressConverter while the line is
   * parsed.
   */
  @Parameters(index = "0", converter = AddressConverter.class, description = "The contract.")
  public BlockchainAddress contractAddress;

  /**
   * Adds the --abi option. Picocli creates the mixin, so this field is set, and its abiFile is
   * null when --abi is absent.
   */
  @Mixin
  public AbiOption abiOption;
}
