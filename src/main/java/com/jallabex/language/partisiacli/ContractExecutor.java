package com.jallabex.language.partisiacli;

import com.jallabex.BlockchainAddress;
import com.jallabex.language.partisiacli.parser.contract.ContractInformationPrinter;
import com.jallabex.language.partisiacli.parser.contract.ContractSubcommand;
import com.jallabex.language.partisiacli.parser.contract.Show;

import java.io.PrintStream;

/**
 * Executes the contract subcommand to retrieve information about the contract.
 */
public final class ContractExecutor {
  private final BlockchainNet blockchainNet;
  private final FileManager fileManager;
  private final PrintStream out;

  /**
   * Creates a new contract executor, to run a command against the chain.
   *
   * @param blockchainNet the network to ask for the contract.
   * @param fileManager for reading abi files.
   * @param out for printing information
   */
  public ContractExecutor(
      BlockchainNet blockchainNet, FileManager fileManager, PrintStream out) {
    this.blockchainNet = blockchainNet;
    this.fileManager = fileManager;
    this.out = out;
  }

  /**
   * Execution interface that determines which subcommand is run, and executes it.
   *
   * @param subcommand the subcommand to execute
   */
  public void executeContract(ContractSubcommand subcommand) {
    // Show is the only contract subcommand handled. Any other ContractSubcommand fails this cast.
    Show show = (Show) subcommand;
    executeShow(show);
  }

  private void executeShow(Show show) {
    BlockchainAddress contractAddress = show.contractAddress;

    // The address type is checked before the printer is created. A user or other non-contract
    // address stops here, before the chain is queried.
    AddressValidator.requireAddressType(
        contractAddress, AddressValidator.AddressTypeSubsets.CONTRACT);

    // The printer gets the Show itself, so it can read further options such as an ABI file.
    ContractInformationPrinter contractInformationPrinter =
        new ContractInformationPrinter(show, blockchainNet.getBlockchainClient(),
            fileManager, out);
    contractInformationPrinter.printInfo();
  }

}
