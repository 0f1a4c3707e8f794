/*
 * Ties a command to one network. The network's URL is looked up once from a classpath properties
 * file, and clients are then obtained from the provider for that URL. It also prints reports of
 * sent and executed transactions, and after a successful deploy it derives the new contract's
 * address from the first transaction's identifier.
 */
package com.jallabex.language.partisiacli;

import com.jallabex.BlockchainAddress;
import com.jallabex.client.BlockchainClient;
import com.jallabex.client.transaction.BlockchainTransactionClient;
import com.jallabex.client.transaction.SenderAuthenticationKeyPair;
import com.jallabex.client.transaction.SentTransaction;
import com.jallabex.dto.ExecutedTransaction;
import com.jallabex.language.partisiacli.parser.Blockchain;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Properties;

/**
 * The network a command runs against: its clients and the reports of what was sent to it. The
 * URL of each network is read from nets.properties.
 */
public final class BlockchainNet {
  private final ClientProvider clientProvider;
  private final PrintStream out;
  private final Blockchain.Target target;
  private final String url;

  /**
   * Creates the network.
   *
   * @param clientProvider creates the clients
   * @param out for reports
   * @param target which network
   */
  public BlockchainNet(ClientProvider clientProvider, PrintStream out, Blockchain.Target target) {
    this.clientProvider = clientProvider;
    this.out = out;
    this.target = target;
    Properties nets = new Properties();
    // The resource must be on the classpath; load read failures become UncheckedIOException.
    try (InputStream in = BlockchainNet.class.getResourceAsStream("/nets.properties")) {
      nets.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    // The key is the enum constant's name, for example "testnet"; a missing key leaves url null.
    this.url = nets.getProperty(target.name());
  }

  /**
   * A client of the network's node.
   *
   * @return the client
   */
  public BlockchainClient getBlockchainClient() {
    return clientProvider.getClient(url);
  }

  /**
   * A client that signs with the key and sends to the network.
   *
   * @param keyPair the key, or null when only sending
   * @return the transaction client
   */
  public BlockchainTransactionClient getBlockchainTransactionClient(
      SenderAuthenticationKeyPair keyPair) {
    // Builds the transaction client on top of a node client for the same URL.
    return clientProvider.getTransactionClient(getBlockchainClient(), keyPair);
  }

  public boolean isTestnet() {
    return target == Blockchain.Target.testnet;
  }

  /**
   * Reports a sent transaction.
   *
   * @param sentTransaction the transaction
   */
  public void reportTransactionSent(SentTransaction sentTransaction) {
    out.println("Sent transaction: " + sentTransaction.identifier());
  }

  /**
   * Reports each executed transaction, and the new contract's address after a deploy.
   *
   * @param executedTransactions the transaction, then its events
   * @param targetAddress the address the transaction was sent to
   */
  public void reportTransactionResult(
      List<ExecutedTransaction> executedTransactions, BlockchainAddress targetAddress) {
    for (ExecutedTransaction executed : executedTransactions) {
      out.println(executed.succeeded()
          ? "Transaction %s succeeded.".formatted(executed.identifier())
          : "Transaction %s failed: %s".formatted(executed.identifier(), executed.failureCause()));
    }
    // Only transactions sent to one of the two deploy addresses can print a contract address, and
    // only when every listed transaction succeeded. Deploys require a non-empty list, since the
    // first entry supplies the identifier.
    boolean isPublicDeploy = targetAddress.equals(TransactionExecutor.PUB_DEPLOY_ADDRESS);
    if ((isPublicDeploy || targetAddress.equals(TransactionExecutor.REAL_DEPLOY_ADDRESS))
        && executedTransactions.stream().allMatch(ExecutedTransaction::succeeded)) {
      // The node places the contract at its type byte and the last 20 bytes of the identifier.
      String identifier = executedTransactions.get(0).identifier();
      // The last 40 hex characters are the final 20 bytes of the identifier, prefixed with "02"
      // for a public deploy and "03" for the other deploy address.
      out.println("Deployed contract at: " + (isPublicDeploy ? "02" : "03")
          + identifier.substring(identifier.length() - 40));
    }
  }
}
