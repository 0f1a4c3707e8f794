/*
 * Holds the arguments of the action subcommand. As a Build it also gets the signing, stop-file and
 * status options from the superclass mixins.
 */
package com.jallabex.language.partisiacli.parser.transaction.payload;

import com.jallabex.BlockchainAddress;
import com.jallabex.language.partisiacli.parser.AddressConverter;
import com.jallabex.language.partisiacli.parser.transaction.sharedoptions.AbiOption;
import java.util.ArrayList;
import java.util.List;
import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;
import picocli.CommandLine.Parameters;

/**
 * Calls an action of a contract, its arguments encoded with the contract's ABI.
 */
@Command(name = "action", mixinStandardHelpOptions = true,
    description = "Calls an action of a contract.")
public final class Action extends Build {

  @Parameters(index = "0", converter = AddressConverter.class, description = "The contract.")
  public BlockchainAddress contractAddress;

  @Parameters(index = "1", description = "The action's name.")
  public String actionName;

  /**
   * Takes every positional argument from the third on, in order. It stays the initial empty list
   * when none are given, so it is never null.
   */
  @Parameters(index = "2..*", description = "The action's arguments.")
  public List<String> actionParameters = new ArrayList<>();

  @Mixin
  public AbiOption abiOption;
}
