/*
 * Holds the account argument of mint-gas. MainTest shows it fails for a contract address and when
 * --net is mainnet.
 */
package com.jallabex.language.partisiacli.parser.transaction.payload;

import com.jallabex.BlockchainAddress;
import com.jallabex.language.partisiacli.parser.AddressConverter;
import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

/**
 * Asks the testnet faucet for gas for an account.
 */
@Command(name = "mint-gas", mixinStandardHelpOptions = true,
    description = "Mints gas for an account on the testnet.")
public final class MintGas extends Build {

  @Parameters(index = "0", converter = AddressConverter.class, description = "The account.")
  public BlockchainAddress gasRecipient;
}
