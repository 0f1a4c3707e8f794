// Stand-in for the outside client library: reads from and sends to a node over HTTP.
package com.jallabex.client;

import com.brivovex.stream.SafeDataInputStream;
import com.jallabex.BlockchainAddress;
import com.jallabex.dto.ChainId;
import com.jallabex.dto.ContractState;
import com.jallabex.dto.ExecutedTransaction;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/** A client of a node's HTTP interface. */
public final class BlockchainClient {
  private final String baseUrl;
  private final HttpClient httpClient = HttpClient.newHttpClient();

  private BlockchainClient(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  /**
   * Creates a client of the node at the URL.
   *
   * @param baseUrl the node's URL
   * @return the client
   */
  public static BlockchainClient create(String baseUrl) {
    return new BlockchainClient(baseUrl);
  }

  public ChainId getChainId() {
    return new ChainId(new String(send(get("/chain")).body(), StandardCharsets.UTF_8));
  }

  /**
   * Gets a contract's ABI and state; an unknown contract is an error.
   *
   * @param address the contract
   * @return its ABI and state
   */
  public ContractState getContractState(BlockchainAddress address) {
    return ContractState.read(SafeDataInputStream.createFromBytes(
        send(get("/contracts/" + address.writeAsString())).body()));
  }

  /**
   * Sends a signed transaction.
   *
   * @param signedTransaction the serialized signed transaction
   * @return the identifier the node gave it
   */
  public String putTransaction(byte[] signedTransaction) {
    HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "/transactions"))
        .POST(HttpRequest.BodyPublishers.ofByteArray(signedTransaction)).build();
    return new String(send(request).body(), StandardCharsets.UTF_8);
  }

  /**
   * Gets an executed transaction.
   *
   * @param identifier the transaction's identifier
   * @return the executed transaction, or null when the node has not executed it
   */
  public ExecutedTransaction getExecutedTransaction(String identifier) {
    HttpResponse<byte[]> response = sendAllowingNotFound(get("/transactions/" + identifier));
    return response.statusCode() == 404
        ? null : ExecutedTransaction.read(SafeDataInputStream.createFromBytes(response.body()));
  }

  private HttpRequest get(String path) {
    return HttpRequest.newBuilder(URI.create(baseUrl + path)).GET().build();
  }

  private HttpResponse<byte[]> send(HttpRequest request) {
    HttpResponse<byte[]> response = sendAllowingNotFound(request);
    if (response.statusCode() == 404) {
      throw new RuntimeException(new String(response.body(), StandardCharsets.UTF_8));
    }
    return response;
  }

  private HttpResponse<byte[]> sendAllowingNotFound(HttpRequest request) {
    HttpResponse<byte[]> response;
    try {
      response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
    } catch (IOException | InterruptedException e) {
      throw new RuntimeException("Could not reach the node at " + baseUrl, e);
    }
    if (response.statusCode() != 200 && response.statusCode() != 404) {
      throw new RuntimeException(new String(response.body(), StandardCharsets.UTF_8));
    }
    return response;
  }
}
