// Stand-in for the outside client library: signs, sends and follows transactions.
package com.jallabex.client.transaction;

import com.brivovex.stream.SafeDataOutputStream;
import com.jallabex.client.BlockchainClient;
import com.jallabex.dto.ExecutedTransaction;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** Signs transactions with a key and sends them through a client. */
public final class BlockchainTransactionClient {
  private static final int POLL_ATTEMPTS = 50;
  private static final long POLL_MILLIS = 200;
  private final BlockchainClient client;
  private final SenderAuthenticationKeyPair keyPair;

  private BlockchainTransactionClient(
      BlockchainClient client, SenderAuthenticationKeyPair keyPair) {
    this.client = client;
    this.keyPair = keyPair;
  }

  /**
   * Creates a transaction client.
   *
   * @param client the node's client
   * @param keyPair the signing key, or null when only sending
   * @return the transaction client
   */
  public static BlockchainTransactionClient create(
      BlockchainClient client, SenderAuthenticationKeyPair keyPair) {
    return new BlockchainTransactionClient(client, keyPair);
  }

  /**
   * Signs a transaction for the client's chain.
   *
   * @param transaction the transaction
   * @param gas the gas to pay
   * @return the signed transaction
   */
  public SignedTransaction sign(Transaction transaction, long gas) {
    return SignedTransaction.create(keyPair, client.getChainId().chainId(), transaction, gas);
  }

  /**
   * Sends a signed transaction.
   *
   * @param transaction the signed transaction
   * @return the sent transaction
   */
  public SentTransaction send(SignedTransaction transaction) {
    return new SentTransaction(
        client.putTransaction(SafeDataOutputStream.serialize(transaction)));
  }

  /**
   * Waits until the node has executed the transaction.
   *
   * @param sentTransaction the sent transaction
   * @return the executed transaction
   */
  public ExecutedTransaction waitForInclusionInBlock(SentTransaction sentTransaction) {
    return waitFor(sentTransaction.identifier());
  }

  /**
   * Waits until the transaction and every event it spawns are executed.
   *
   * @param sentTransaction the sent transaction
   * @return the transaction and its events
   */
  public ExecutedTransactionTree waitForSpawnedEvents(SentTransaction sentTransaction) {
    ExecutedTransaction executed = waitForInclusionInBlock(sentTransaction);
    List<ExecutedTransaction> events = new ArrayList<>();
    Deque<String> pending = new ArrayDeque<>(executed.spawnedEvents());
    while (!pending.isEmpty()) {
      ExecutedTransaction event = waitFor(pending.poll());
      events.add(event);
      pending.addAll(event.spawnedEvents());
    }
    return new ExecutedTransactionTree(executed, events);
  }

  private ExecutedTransaction waitFor(String identifier) {
    for (int attempt = 0; attempt < POLL_ATTEMPTS; attempt++) {
      ExecutedTransaction executed = client.getExecutedTransaction(identifier);
      if (executed != null) {
        return executed;
      }
      try {
        Thread.sleep(POLL_MILLIS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        break;
      }
    }
    throw new RuntimeException("Transaction %s was not executed in time".formatted(identifier));
  }
}
