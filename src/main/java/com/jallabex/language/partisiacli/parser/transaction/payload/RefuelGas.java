/*
 * Holds the one argument of refuel-gas, the contract. MainTest shows that an account address is
 * rejected with "is not a contract address".
 */
package com.jallabex.language.partisiacli.parser.transaction.payload;

import com.jallabex.BlockchainAddress;
import com.jallabex.language.partisiacli.parser.AddressConverter;
import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

/**
 * Gives a contract the gas of the transaction.
 */
@Command(name = "refuel-gas", mixinStandardHelpOptions = true,
    description = "Gives a contract gas.")
public final class RefuelGas extends Build {

  @Parameters(index = "0", converter = AddressConverter.class, description = "The contract.")
  public BlockchainAddress contractAddress;
}
