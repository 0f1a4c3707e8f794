/*
 * Implements ClientProvider by passing each call to the client library's static create factories.
 * BlockchainNet gets a node client for its URL and a transaction client built on that node client.
 */
package com.jallabex.language.partisiacli;

import com.jallabex.client.BlockchainClient;
import com.jallabex.client.transaction.BlockchainTransactionClient;
import com.jallabex.client.transaction.SenderAuthenticationKeyPair;

/**
 * The client provider of the CLI: the client library's own clients.
 */
public final class ClientProviderMain implements ClientProvider {

  @Override
  public BlockchainClient getClient(String url) {
    return BlockchainClient.create(url);
  }

  @Override
  public BlockchainTransactionClient getTransactionClient(
      BlockchainClient client, SenderAuthenticationKeyPair keyPair) {
    return BlockchainTransactionClient.create(client, keyPair);
  }
}
