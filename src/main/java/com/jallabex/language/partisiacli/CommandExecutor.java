/*
 * Routes a parsed command line to either the contract or the transaction executor. The root
 * command's user object supplies the target net, from which one BlockchainNet is built and shared
 * by whichever executor runs. The first subcommand level chooses the executor, and the user object
 * one level below it is the command that executor receives.
 */
package com.jallabex.language.partisiacli;

import com.jallabex.language.partisiacli.parser.Blockchain;
import com.jallabex.language.partisiacli.parser.contract.ContractSubcommand;
import com.jallabex.language.partisiacli.parser.transaction.Payload;
import com.jallabex.language.partisiacli.parser.transaction.Transaction;

import picocli.CommandLine;

/**
 * Executes command line commands.
 */
public final class CommandExecutor {

  /**
   * Supplies the client provider, output stream and file manager that are passed on to each
   * executor.
   */
  private final ExecutionEnvironment executionEnvironment;

  CommandExecutor(ExecutionEnvironment executionEnvironment) {
    this.executionEnvironment = executionEnvironment;
  }

  /**
   * Executes the provided command line arguments.
   *
   * @param commandLine command line
   */
  public void execute(CommandLine.ParseResult commandLine) {
    Blockchain blockchain = (Blockchain) commandLine.commandSpec().userObject();
    BlockchainNet blockchainNet = new BlockchainNet(
        executionEnvironment.clientProvider(),
        executionEnvironment.out(),
        blockchain.target
    );
    executeCommand(commandLine, blockchainNet);
  }

  private void executeCommand(CommandLine.ParseResult commandLine, BlockchainNet blockchainNet) {
    CommandLine.ParseResult command = commandLine.subcommand();
    Object userObject = command.commandSpec().userObject();
    // Any first-level subcommand whose user object is not a Transaction is treated as a contract
    // command. This Transaction is the parser's command object, not a chain transaction.
    if (userObject instanceof Transaction) {
      executeTransaction(command, blockchainNet);
    } else {
      executeContract(command, blockchainNet);
    }
  }

  private void executeContract(
      CommandLine.ParseResult contractCommand,
      BlockchainNet blockchainNet
  ) {
    ContractSubcommand contractSubcommand =
        (ContractSubcommand) contractCommand.subcommand().commandSpec().userObject();
    // Only the contract executor gets the output stream, which it uses for printing contract
    // information.
    ContractExecutor contractExecutor = new ContractExecutor(
        blockchainNet,
        executionEnvironment.fileManager(),
        executionEnvironment.out()
    );
    contractExecutor.executeContract(contractSubcommand);
  }

  private void executeTransaction(
      CommandLine.ParseResult transactionCommand,
      BlockchainNet blockchainNet
  ) {
    Payload payload = (Payload) transactionCommand.subcommand().commandSpec().userObject();
    TransactionExecutor transactionExecutor = new TransactionExecutor(
        blockchainNet,
        executionEnvironment.fileManager()
    );
    transactionExecutor.executeTransaction(payload);
  }
}
