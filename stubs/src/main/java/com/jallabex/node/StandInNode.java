// Stand-in for a node of the chain: an HTTP server that keeps contracts and transactions in memory
// and runs no contract code. Start: StandInNode <port> <chain-id> [<contracts-dir>].
package com.jallabex.node;

import com.brivovex.stream.SafeDataInputStream;
import com.brivovex.stream.SafeDataOutputStream;
import com.jallabex.BlockchainAddress;
import com.jallabex.client.transaction.SignedTransaction;
import com.jallabex.client.transaction.Transaction;
import com.jallabex.dto.ContractState;
import com.jallabex.dto.ExecutedTransaction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves GET /chain, GET /contracts/{address}, POST /transactions and GET /transactions/{id}.
 * Contracts are seeded from {@code <address>.abi} and {@code <address>.state} files. A sent
 * transaction is executed at once: a deploy creates the contract at 02 (public) or 03 (zk) and the
 * last 20 bytes of the identifier, as one spawned event; a call to a system contract or a known
 * contract succeeds; any other call fails.
 */
public final class StandInNode {
  /** Copied from the CLI's TransactionExecutor. */
  static final BlockchainAddress PUB_DEPLOY_ADDRESS =
      BlockchainAddress.fromString("0197a0e238e924025bad144aa0c4913e46308f9a4d");
  static final BlockchainAddress REAL_DEPLOY_ADDRESS =
      BlockchainAddress.fromString("018bc1ccbb672b87710327713c97d43204905082cb");

  private final String chainId;
  private final HttpServer server;
  private final Map<BlockchainAddress, ContractState> contracts = new ConcurrentHashMap<>();
  private final Map<String, ExecutedTransaction> executed = new ConcurrentHashMap<>();

  /**
   * Creates and starts a node on the loopback interface.
   *
   * @param port the port
   * @param chainId the chain's id
   * @param contractsDir a folder of contracts to seed, or null
   * @throws IOException when the folder cannot be read or the port not bound
   */
  public StandInNode(int port, String chainId, Path contractsDir) throws IOException {
    this.chainId = chainId;
    if (contractsDir != null) {
      seed(contractsDir);
    }
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /**
   * Starts a node.
   *
   * @param args port, chain id and an optional folder of contracts
   * @throws IOException when the node cannot start
   */
  public static void main(String[] args) throws IOException {
    new StandInNode(Integer.parseInt(args[0]), args[1], args.length > 2 ? Path.of(args[2]) : null);
    System.out.println("Stand-in node for chain " + args[1] + " on port " + args[0]);
  }

  /** Stops the node. */
  public void stop() {
    server.stop(0);
  }

  private void seed(Path dir) throws IOException {
    for (File file : dir.toFile().listFiles()) {
      String[] nameAndExtension = file.getName().split("\\.");
      BlockchainAddress address = BlockchainAddress.fromString(nameAndExtension[0]);
      ContractState old = contracts.getOrDefault(address, new ContractState(null, new byte[0]));
      byte[] bytes = Files.readAllBytes(file.toPath());
      contracts.put(address, nameAndExtension[1].equals("abi")
          ? new ContractState(bytes, old.state()) : new ContractState(old.abi(), bytes));
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    String[] path = exchange.getRequestURI().getPath().split("/");
    int status = 200;
    byte[] body;
    try {
      if (path[1].equals("chain")) {
        body = chainId.getBytes(StandardCharsets.UTF_8);
      } else if (path[1].equals("contracts")) {
        BlockchainAddress address = BlockchainAddress.fromString(path[2]);
        ContractState contract = contracts.get(address);
        if (contract == null) {
          throw new IllegalStateException("No contract at " + address.writeAsString());
        }
        body = SafeDataOutputStream.serialize(contract);
      } else if (path.length == 2) {
        body = execute(SignedTransaction.read(chainId,
            SafeDataInputStream.createFromBytes(exchange.getRequestBody().readAllBytes())))
            .getBytes(StandardCharsets.UTF_8);
      } else if (executed.containsKey(path[2])) {
        body = SafeDataOutputStream.serialize(executed.get(path[2]));
      } else {
        throw new IllegalStateException("Unknown transaction " + path[2]);
      }
    } catch (IllegalStateException e) {
      status = 404;
      body = e.getMessage().getBytes(StandardCharsets.UTF_8);
    } catch (RuntimeException e) {
      status = 400;
      body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
    }
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private String execute(SignedTransaction signed) {
    String identifier = signed.identifier();
    Transaction transaction = signed.getInner();
    BlockchainAddress to = transaction.getAddress();
    List<String> events = new ArrayList<>();
    String failureCause = "";
    if (to.equals(PUB_DEPLOY_ADDRESS) || to.equals(REAL_DEPLOY_ADDRESS)) {
      try {
        events.add(deploy(identifier, to.equals(PUB_DEPLOY_ADDRESS), transaction.getRpc()));
      } catch (RuntimeException e) {
        failureCause = "Invalid deploy: " + e.getMessage();
      }
    } else if (to.getType() != BlockchainAddress.Type.CONTRACT_SYSTEM
        && !contracts.containsKey(to)) {
      failureCause = "No contract at " + to.writeAsString();
    }
    executed.put(identifier,
        new ExecutedTransaction(identifier, failureCause.isEmpty(), failureCause, events));
    return identifier;
  }

  /** Reads the shortname, the wasm and the ABI (after the init rpc for zk) of a deploy rpc. */
  private String deploy(String identifier, boolean isPublic, byte[] rpc) {
    SafeDataInputStream in = SafeDataInputStream.createFromBytes(rpc);
    in.readUnsignedByte();
    in.readDynamicBytes();
    if (!isPublic) {
      in.readDynamicBytes();
    }
    byte[] abi = in.readDynamicBytes();
    BlockchainAddress address = BlockchainAddress.fromString(
        (isPublic ? "02" : "03") + identifier.substring(identifier.length() - 40));
    contracts.put(address, new ContractState(abi, new byte[0]));
    String eventIdentifier = identifier + "-1";
    executed.put(eventIdentifier, new ExecutedTransaction(eventIdentifier, true, "", List.of()));
    return eventIdentifier;
  }
}
