package com.jallabex.language.partisiacli;

import com.jallabex.client.BlockchainClient;
import com.jallabex.client.transaction.BlockchainTransactionClient;
import com.jallabex.client.transaction.SenderAuthenticationKeyPair;

/**
 * Creates the clients that talk to a network.
 */
public interface ClientProvider {

  /**
   * Creates a client of the node at the URL.
   *
   * @param url the node's URL
   * @return the client
   */
  BlockchainClient getClient(String url);

  /**
   * Creates a client that signs with the key and sends through the client.
   *
   * @param client the node's client
   * @param keyPair the key to sign with, or null when only sending
   * @return the transaction client
   */
  BlockchainTransactionClient getTransactionClient(
      BlockchainClient client, SenderAuthenticationKeyPair keyPair);
}
