/*
 * Holds the arguments of raw: a contract and an rpc as hex text, with Build's shared options.
 */
package com.jallabex.language.partisiacli.parser.transaction.payload;

import com.jallabex.BlockchainAddress;
import com.jallabex.language.partisiacli.parser.AddressConverter;
import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

/**
 * Calls a contract with an rpc given in hex.
 */
@Command(name = "raw", mixinStandardHelpOptions = true,
    description = "Calls a contract with an rpc given in hex.")
public final class Raw extends Build {

  @Parameters(index = "0", converter = AddressConverter.class, description = "The contract.")
  public BlockchainAddress contractAddress;

  /**
   * Kept as the text given, such as 01ab in MainTest. No hex check happens while parsing.
   */
  @Parameters(index = "1", description = "The rpc in hex.")
  public String rpcHex;
}
