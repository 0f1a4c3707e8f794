/*
 * Turns a parsed transaction command into a chain transaction and carries it as far as the options
 * allow. A Build command is assembled into an unsigned transaction. That transaction is then
 * either written to a file, or signed with a key read from disk and then either written or sent. A
 * Prebuilt command instead reads a stored transaction from a file and either signs it or sends it.
 * Sending goes through BlockchainNet's transaction client, and the chosen status decides whether
 * the result is reported right after sending, after block inclusion, or after all spawned events.
 */
package com.jallabex.language.partisiacli;

import com.jallabex.BlockchainAddress;
import com.jallabex.client.BlockchainClient;
import com.jallabex.client.transaction.BlockchainTransactionClient;
import com.jallabex.client.transaction.ExecutedTransactionTree;
import com.jallabex.client.transaction.SenderAuthenticationKeyPair;
import com.jallabex.client.transaction.SentTransaction;
import com.jallabex.client.transaction.SignedTransaction;
import com.jallabex.client.transaction.Transaction;
import com.jallabex.dto.ChainId;
import com.jallabex.dto.ExecutedTransaction;
import com.jallabex.language.abiclient.types.FileAbi;
import com.jallabex.language.abicodegen.Pubdeploy_abi_3_45_0;
import com.jallabex.language.abicodegen.Realdeploy_abi_4_27_0;
import com.jallabex.language.partisiacli.parser.transaction.Payload;
import com.jallabex.language.partisiacli.parser.transaction.file.Prebuilt;
import com.jallabex.language.partisiacli.parser.transaction.file.Send;
import com.jallabex.language.partisiacli.parser.transaction.file.Sign;
import com.jallabex.language.partisiacli.parser.transaction.payload.Action;
import com.jallabex.language.partisiacli.parser.transaction.payload.Build;
import com.jallabex.language.partisiacli.parser.transaction.payload.Deploy;
import com.jallabex.language.partisiacli.parser.transaction.payload.MintGas;
import com.jallabex.language.partisiacli.parser.transaction.payload.Raw;
import com.jallabex.language.partisiacli.parser.transaction.payload.RefuelGas;
import com.jallabex.language.partisiacli.parser.transaction.sharedoptions.ShowStatusOption;
import com.jallabex.language.partisiacli.parser.transaction.sharedoptions.SignOptions;
import com.brivovex.stream.SafeDataInputStream;
import com.brivovex.stream.SafeDataOutputStream;

import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;

/**
 * Executes the transaction subcommands.
 */
public final class TransactionExecutor {
  /**
   * Deploy target for contracts whose abi is not marked zk; build sends the public deploy RPC
   * here.
   */
  public static final BlockchainAddress PUB_DEPLOY_ADDRESS =
      BlockchainAddress.fromString("0197a0e238e924025bad144aa0c4913e46308f9a4d");
  /**
   * Deploy target for contracts whose abi reports isZk; it receives the deployContractV2 RPC.
   */
  public static final BlockchainAddress REAL_DEPLOY_ADDRESS =
      BlockchainAddress.fromString("018bc1ccbb672b87710327713c97d43204905082cb");
  /**
   * Kept as a string and parsed on each mint-gas build; the RPC sent to it is only the serialized
   * recipient address.
   */
  public static final String TESTNET_FAUCET_CONTRACT = "01860476afca938871ff2c49bf5490235445942e3e";
  private final BlockchainNet blockchainNet;
  private final FileManager fileManager;

  /**
   * Creates a new transaction executor.
   *
   * @param blockchainNet the interface to write to.
   * @param fileManager for reading abi files.
   */
  public TransactionExecutor(BlockchainNet blockchainNet, FileManager fileManager) {
    this.blockchainNet = blockchainNet;
    this.fileManager = fileManager;
  }

  /**
   * Executes a transaction.
   *
   * @param subcommand the transaction subcommand.
   */
  public void executeTransaction(Payload subcommand) {
    // Prebuilt covers Sign and Send, which start from a file; any other Payload is cast to Build,
    // so an unexpected subtype fails here with a ClassCastException.
    if (subcommand instanceof Prebuilt prebuilt) {
      executePrebuiltTransaction(prebuilt);
    } else {
      Build build = (Build) subcommand;
      executeTransactionPayload(build);
    }
  }

  private void executeTransactionPayload(Build build) {
    SignOptions signOptions = build.signOptions;
    Build.StopOptions stopOptions = build.stopOptions;

    Transaction transaction = build(build);

    // The build output file is checked before signing, so when it is set no private key is read,
    // and the sign output file and the status are ignored.
    if (stopOptions.buildOutputFile != null) {
      Path outputFile = stopOptions.buildOutputFile;
      fileManager.write(SafeDataOutputStream.serialize(transaction), outputFile,
          "Failed to write file: %s".formatted(outputFile));
      return;
    }

    // Reached only without a build output file; signing needs the private key file and the gas
    // amount from the sign options.
    SignedTransaction signedTransaction = sign(transaction, signOptions.privateKey, signOptions.gas);
    if (stopOptions.signOutputFile != null) {
      Path outputFile = stopOptions.signOutputFile;
      fileManager.write(
          SafeDataOutputStream.serialize(signedTransaction),
          outputFile,
          "Failed to write signed transaction to: %s".formatted(outputFile)
      );
      return;
    }

    // With neither output file set, the signed transaction is sent to the chain.
    sendAndReportResult(signedTransaction, build.showStatusOption.status);
  }

  private void executePrebuiltTransaction(Prebuilt prebuilt) {
    if (prebuilt instanceof Sign sign) {
      SignOptions signOptions = sign.signOptions;
      byte[] txBytes = fileManager.readBytes(sign.inputFile,
          "Failed to read file: %s".formatted(sign.inputFile));
      // The input file must hold a transaction in the SafeDataOutputStream form that the build
      // output file is written in.
      Transaction transaction = readTransaction(txBytes);
      SignedTransaction signedTransaction = sign(transaction, signOptions.privateKey, signOptions.gas);
      fileManager.write(
          SafeDataOutputStream.serialize(signedTransaction),
          sign.outputFile,
          "Failed to write file: %s".formatted(sign.outputFile)
      );
    } else {
      Send send = (Send) prebuilt;
      byte[] txBytes = fileManager.readBytes(send.inputFile,
          "Failed to read file: %s".formatted(send.inputFile));
      // Reading a signed transaction first fetches the chain id from the connected node, so a Send
      // needs the network even before the transaction is sent.
      SignedTransaction signedTransaction =
          readSignedTransaction(txBytes, blockchainNet.getBlockchainClient());
      sendAndReportResult(signedTransaction, send.showStatusOption.status);
    }
  }

  private Transaction build(Build build) {
    if (build instanceof Action action) {
      ContractInfo contractInfo =
          new ContractInfo(
              action.contractAddress,
              blockchainNet.getBlockchainClient(),
              action.abiOption.abiFile,
              fileManager);
      FileAbi fileAbi = contractInfo.getAbi();
      // A null abi ends the build with a message that points to --abi and to the raw subcommand.
      if (fileAbi == null) {
        throw new RuntimeException(("Contract at '%s' does not have an abi. %n"
            + "Try providing it instead using '--abi <abi-file>'. %n"
            + "Otherwise try using the 'raw' subcommand.").formatted(action.contractAddress.writeAsString()));
      }
      byte[] rpc = ActionRpcBuilder.actionToRpc(action.actionName, action.actionParameters, fileAbi);

      return Transaction.create(action.contractAddress, rpc);
    } else if (build instanceof Raw raw) {
      // Raw skips the abi lookup: the hex text becomes the RPC bytes as is, e.g. "0a1b" gives the
      // bytes 0x0a and 0x1b. HexFormat throws on an odd length or on non-hex characters.
      return Transaction.create(raw.contractAddress, HexFormat.of().parseHex(raw.rpcHex));
    } else if (build instanceof RefuelGas refuelGas) {
      BlockchainAddress gasReceivingContract = refuelGas.contractAddress;
      AddressValidator.requireAddressType(
          gasReceivingContract, AddressValidator.AddressTypeSubsets.CONTRACT);
      // The RPC is empty; only the address type of the receiving contract is checked.
      return Transaction.create(gasReceivingContract, new byte[0]);
    } else if (build instanceof MintGas mintGas) {
      // Minting is refused before the recipient is even checked, unless the net reports testnet.
      if (!blockchainNet.isTestnet()) {
        throw new RuntimeException("Gas can only be minted on the testnet.");
      }
      BlockchainAddress gasRecipient = mintGas.gasRecipient;
      AddressValidator.requireAddressType(gasRecipient, AddressValidator.AddressTypeSubsets.USER);
      return Transaction.create(
          BlockchainAddress.fromString(TESTNET_FAUCET_CONTRACT),
          SafeDataOutputStream.serialize(gasRecipient)
      );
    } else {
      Deploy deploy = (Deploy) build;
      byte[] wasmBytes = fileManager.readBytes(deploy.bytecodeFile,
          "Failed to read byte-code from: %s".formatted(deploy.bytecodeFile));
      byte[] abiBytes = fileManager.readBytes(deploy.abiFile,
          "Failed to read abi from: %s".formatted(deploy.abiFile));
      // The abi file is read twice: once as raw bytes embedded in the deploy RPC, and once parsed
      // to find the init action name and whether the contract is zk.
      FileAbi contractToBeDeployedAbi = ContractInfo.loadFileAbi(deploy.abiFile, fileManager);

      if (contractToBeDeployedAbi.contract().isZk()) {
        // Collateral is scaled by 10000, so a collateral of 3 becomes 30000; a value above
        // Long.MAX_VALUE / 10000 wraps around in the multiplication.
        long collateralWithDecimals = deploy.collateral * 10000L;
        // Init parameters are encoded against the init action of the deployed contract's own abi;
        // the zk path passes an empty list as its last argument.
        byte[] zkDeployRpc = Realdeploy_abi_4_27_0.deployContractV2(
                wasmBytes,
                ActionRpcBuilder.actionToRpc(contractToBeDeployedAbi.contract().init().name(),
                    deploy.initParameters, contractToBeDeployedAbi),
                abiBytes,
                collateralWithDecimals,
                List.of()
        );
        return Transaction.create(REAL_DEPLOY_ADDRESS, zkDeployRpc);
      } else {
        // The public deploy RPC takes bytecode, abi and init RPC in that order, whereas the zk
        // call places the init RPC before the abi.
        byte[] deployRpc =
            Pubdeploy_abi_3_45_0.deployContract(
                wasmBytes,
                abiBytes,
                ActionRpcBuilder.actionToRpc(contractToBeDeployedAbi.contract().init().name(),
                    deploy.initParameters, contractToBeDeployedAbi));
        return Transaction.create(PUB_DEPLOY_ADDRESS, deployRpc);
      }
    }
  }

  /**
   * The key file is read and a transaction client is created on every signing call.
   */
  private SignedTransaction sign(Transaction transaction, Path privateKeyPath, long gas) {
    String privateKey = readPrivateKey(privateKeyPath);
    BlockchainTransactionClient transactionClient =
        blockchainNet.getBlockchainTransactionClient(
            SenderAuthenticationKeyPair.fromString(privateKey));
    return transactionClient.sign(transaction, gas);
  }

  private void sendAndReportResult(SignedTransaction transaction, ShowStatusOption.Status status) {
    // No key pair is given here, because the transaction arrives already signed.
    BlockchainTransactionClient transactionClient = blockchainNet.getBlockchainTransactionClient(null);
    SentTransaction sentTransaction = transactionClient.send(transaction);

    // Status tx reports as soon as send returns. Every other status waits first and then reports
    // against the inner transaction's target address.
    if (status == ShowStatusOption.Status.tx) {
      blockchainNet.reportTransactionSent(sentTransaction);
    } else {
      List<ExecutedTransaction> executedTransactions =
          handleWaitRequests(status, transactionClient, sentTransaction);
      BlockchainAddress targetAddress = transaction.getInner().getAddress();
      blockchainNet.reportTransactionResult(executedTransactions, targetAddress);
    }
  }

  private List<ExecutedTransaction> handleWaitRequests(
      ShowStatusOption.Status status, BlockchainTransactionClient transactionClient,
      SentTransaction sentTransaction) {
    // Status block waits only for the one transaction to be included; any other status reaching
    // here waits for the whole tree of spawned events.
    if (status == ShowStatusOption.Status.block) {
      ExecutedTransaction executedTransaction =
          transactionClient.waitForInclusionInBlock(sentTransaction);
      return List.of(executedTransaction);
    } else {
      ExecutedTransactionTree executedTransactionTree =
          transactionClient.waitForSpawnedEvents(sentTransaction);
      List<ExecutedTransaction> executedTransactions = executedTransactionTree.executedEvents();
      // The original transaction is placed at index 0, so the report lists it ahead of the events
      // it spawned.
      executedTransactions.add(0, executedTransactionTree.executedTransaction());
      return executedTransactions;
    }
  }

  private String readPrivateKey(Path privateKeyPath) {
    // A null path gets a message asking for --privatekey instead of a read-failure message; the
    // chosen message is handed to readString for its error report.
    String errorMessage = (privateKeyPath == null) ?
        "Cannot sign without a private key. Provide one using '--privatekey < file>'." :
        "Failed to read private key from: %s".formatted(privateKeyPath);
    return fileManager.readString(privateKeyPath, errorMessage);
  }

  private Transaction readTransaction(byte[] transaction) {
    return Transaction.read(SafeDataInputStream.createFromBytes(transaction));
  }

  private SignedTransaction readSignedTransaction(
      byte[] signedTransaction, BlockchainClient client) {
    ChainId chainId = client.getChainId();
    return SignedTransaction.read(
        chainId.chainId(), SafeDataInputStream.createFromBytes(signedTransaction));
  }
}
