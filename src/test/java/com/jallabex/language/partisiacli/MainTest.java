/*
 * Runs whole command lines through Main.runCommandLine against a StandInNode, capturing stdout,
 * stderr and the exit code instead of exiting. startNode writes a key file into the shared temp
 * directory and starts the node once for the class. run builds a fresh CommandLine per call, and
 * send appends the key and gas so a payload can be signed. The tests then check output text, exit
 * codes and error messages for show, each payload and the file flow.
 */
package com.jallabex.language.partisiacli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallabex.client.BlockchainClient;
import com.jallabex.client.transaction.BlockchainTransactionClient;
import com.jallabex.client.transaction.SenderAuthenticationKeyPair;
import com.jallabex.language.partisiacli.parser.Blockchain;
import com.jallabex.node.StandInNode;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import picocli.CommandLine;

/**
 * Each job through Main against a stand-in node. The node listens on a port of its own, so that a
 * node started as the README says may keep running; the clients are the CLI's own.
 */
final class MainTest {
  /**
   * TOKEN is a contract the node serves with an ABI and seeded state, NO_ABI is one without an
   * ABI, and UNKNOWN is an address with no contract. ACCOUNT is a user address.
   */
  private static final String TOKEN = "02c2e5c3bd1d5d9d6b35b6d0a5f2ec1c2b7d3a4f10";
  private static final String NO_ABI = "020000000000000000000000000000000000000002";
  private static final String UNKNOWN = "020000000000000000000000000000000000000009";
  private static final String ACCOUNT = "00" + "aa".repeat(20);
  /**
   * Used with matches, so the whole output must be exactly this one line.
   */
  private static final String SUCCEEDED = "Transaction [0-9a-f]{64} succeeded.\n";
  /**
   * Static, so the directory exists before startNode and is shared by every test, including
   * key.txt and the transaction files.
   */
  @TempDir
  static Path dir;
  private static StandInNode node;
  private static String key;

  /**
   * Redirects any URL naming port 9870 to 9871, where startNode runs the node. The transaction
   * client is left as ClientProviderMain builds it.
   */
  private static final ClientProvider PROVIDER = new ClientProvider() {
    @Override
    public BlockchainClient getClient(String url) {
      return new ClientProviderMain().getClient(url.replace(":9870", ":9871"));
    }

    @Override
    public BlockchainTransactionClient getTransactionClient(
        BlockchainClient client, SenderAuthenticationKeyPair keyPair) {
      return new ClientProviderMain().getTransactionClient(client, keyPair);
    }
  };

  private record Run(int exitCode, String out, String err) {}

  @BeforeAll
  static void startNode() throws IOException {
    node = new StandInNode(9871, "test-chain", Path.of("examples/contracts"));
    // Writes a key of 32 hex bytes and keeps its path, which send passes to --privatekey.
    key = Files.writeString(dir.resolve("key.txt"), "0c".repeat(32) + "\n").toString();
  }

  @AfterAll
  static void stopNode() {
    node.stop();
  }

  private static Run run(String... args) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // An array, because the lambda cannot assign a local. It stays 0 if the exit callback never
    // runs.
    int[] exitCode = {0};
    // A new Blockchain command for each run, so no parsed option carries over from an earlier run.
    Main.runCommandLine(args, new CommandLine(new Blockchain()), new ExecutionEnvironment(
        PROVIDER, new PrintStream(out, true), new PrintStream(err, true),
        code -> exitCode[0] = code, new FileManager(Path.of(""))));
    return new Run(exitCode[0], out.toString(), err.toString());
  }

  private static Run send(String... args) {
    // The options go after the positional arguments, which picocli accepts.
    String[] signed = java.util.Arrays.copyOf(args, args.length + 4);
    System.arraycopy(new String[] {"--privatekey", key, "--gas", "100"}, 0, signed, args.length, 4);
    return run(signed);
  }

  private static void assertFails(Run run, String message) {
    assertEquals(1, run.exitCode());
    // stderr is the failure message, so a mismatch shows what was printed.
    assertTrue(run.err().contains(message), run.err());
  }

  @Test
  void startPrintsUsageOrMissingSubcommand() {
    Run usage = run();
    assertEquals(0, usage.exitCode());
    assertTrue(usage.out().startsWith("Usage: cli"));
    Run missing = run("transaction");
    // A missing subcommand exits with 2, unlike the 1 of failed jobs in assertFails.
    assertEquals(2, missing.exitCode());
    assertTrue(missing.err().startsWith("Missing required subcommand\nUsage: cli transaction"));
  }

  @Test
  void showPrintsActionsAndDecodedState() {
    // Compares the full output and an empty stderr. The backslashes at line ends in the text block
    // join lines, so the State entry is a single line.
    assertEquals(new Run(0, """
        Contract: %s
        Actions:
          transfer(to, amount)
          set_shape(shape)
          update(limit, tags, balances, flags)
        State: TokenState {owner: 00%s, name: "Example Token", total: 1000000, supply: \
        1606938044258990275541962092341162602522202993782792835301376, decimals: 18, delta: -5, \
        paused: false, hash: %s, code: deadbeef, balances: {00%s: 500, 00%s: 250}, \
        flags: [true, false], tags: [1, 2, 3], limit: some(-7), shape: Circle {radius: 3}}
        """.formatted(TOKEN, "ab".repeat(20), "11".repeat(32), "aa".repeat(20), "bb".repeat(20)),
        ""), run("contract", "show", TOKEN));
  }

  @Test
  void showWithoutAbiOrContract() {
    // Without an ABI the state is printed as raw hex. With --abi the actions come from the local
    // file.
    assertTrue(run("contract", "show", NO_ABI).out().endsWith("State (hex, no abi): 0102030405\n"));
    assertTrue(run("contract", "show", NO_ABI, "--abi", "examples/zk.abi").out()
        .contains("  transfer(to, amount)\n"));
    assertFails(run("contract", "show", ACCOUNT), ACCOUNT + " is not a contract address.");
    assertFails(run("contract", "show", UNKNOWN), "No contract at " + UNKNOWN);
  }

  @Test
  void sendEachPayload() {
    assertTrue(send("transaction", "action", TOKEN, "transfer", ACCOUNT, "100").out()
        .matches(SUCCEEDED));
    // --status tx prints only the sent hash, while block and the default events print the success
    // line.
    assertTrue(send("transaction", "raw", TOKEN, "01ab", "--status", "tx").out()
        .matches("Sent transaction: [0-9a-f]{64}\n"));
    assertTrue(send("transaction", "refuel-gas", TOKEN, "--status", "block").out()
        .matches(SUCCEEDED));
    assertTrue(send("transaction", "mint-gas", ACCOUNT).out().matches(SUCCEEDED));
    // A transaction to an address with no contract is still sent, and its failure is printed on
    // stdout.
    assertTrue(send("transaction", "raw", UNKNOWN, "01").out()
        .matches("Transaction [0-9a-f]{64} failed: No contract at " + UNKNOWN + "\n"));
  }

  @Test
  void payloadChecks() {
    assertFails(send("transaction", "action", TOKEN, "nope"), "Unknown action: nope");
    assertFails(send("transaction", "action", NO_ABI, "transfer"), "does not have an abi");
    // Uses run, not send: without --privatekey the payload cannot be signed.
    assertFails(run("transaction", "raw", TOKEN, "01"), "Cannot sign without a private key.");
    assertFails(send("transaction", "refuel-gas", ACCOUNT), "is not a contract address.");
    assertFails(send("transaction", "mint-gas", TOKEN), TOKEN + " is not a user address.");
    // --net is an option of the top command, so it comes before transaction.
    assertFails(send("--net", "mainnet", "transaction", "mint-gas", ACCOUNT),
        "Gas can only be minted on the testnet.");
  }

  @Test
  void buildSignAndSendFiles() {
    String unsigned = dir.resolve("unsigned.tx").toString();
    String signed = dir.resolve("signed.tx").toString();
    // --build-output needs no key. Sign then needs one, and send needs none for a signed file.
    assertEquals(0, run("transaction", "raw", TOKEN, "01", "--build-output", unsigned).exitCode());
    assertEquals(0, send("transaction", "sign", unsigned, signed).exitCode());
    assertTrue(run("transaction", "send", signed).out().matches(SUCCEEDED));
    // Overwrites signed.tx, so the next send sends this second transaction.
    assertEquals(0, send("transaction", "raw", TOKEN, "02", "--sign-output", signed).exitCode());
    assertTrue(run("transaction", "send", signed, "--status", "block").out().matches(SUCCEEDED));
    assertFails(run("transaction", "send", "missing.tx"), "Failed to read file: missing.tx");
    // A file that exists but is not a transaction fails with a read error.
    assertFails(run("transaction", "send", "examples/zk.abi"), "Cannot read");
  }

  @Test
  void deployPublicAndZkContracts() {
    // Each pair is an ABI file and the prefix its deployed address must have: 02 for the token
    // ABI, 03 for zk.abi.
    for (String[] deploy : new String[][] {{"examples/contracts/" + TOKEN + ".abi", "02"},
        {"examples/zk.abi", "03"}}) {
      Run run = send("transaction", "deploy", "examples/contract.wasm", deploy[0], "Name",
          "--collateral", "25");
      Matcher address = Pattern.compile("Deployed contract at: (\\w+)\n").matcher(run.out());
      assertTrue(address.find(), run.out() + run.err());
      assertTrue(address.group(1).startsWith(deploy[1]));
      // A freshly deployed contract shows its actions and an empty state.
      assertTrue(run("contract", "show", address.group(1)).out()
          .endsWith("  update(limit, tags, balances, flags)\nState: empty\n"));
    }
    // A missing wasm file fails with its path in the message.
    assertFails(send("transaction", "deploy", "nope.wasm", "examples/zk.abi"),
        "Failed to read byte-code from: nope.wasm");
  }
}
