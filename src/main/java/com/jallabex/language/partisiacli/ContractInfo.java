/*
 * Supplies a contract's ABI and on-chain state to commands. An ABI file, when given, always takes
 * precedence over the chain's ABI. The chain's contract state is fetched lazily and cached in a
 * field, so repeated getState and getAbi calls ask the client at most once.
 */
package com.jallabex.language.partisiacli;

import com.jallabex.BlockchainAddress;
import com.jallabex.client.BlockchainClient;
import com.jallabex.dto.ContractState;
import com.jallabex.language.abiclient.parser.AbiParser;
import com.jallabex.language.abiclient.types.FileAbi;
import java.nio.file.Path;

/**
 * A contract's ABI and state, from an ABI file or from the chain. The chain is asked once, and only
 * when needed.
 */
public final class ContractInfo {
  private final BlockchainAddress address;
  private final BlockchainClient client;
  private final Path abiFile;
  private final FileManager fileManager;
  /**
   * Null until the first getState call, then reused for the life of this object.
   */
  private ContractState state;

  /**
   * Creates the information of a contract.
   *
   * @param address the contract
   * @param client the chain's client
   * @param abiFile the ABI file to use, or null to use the chain's ABI
   * @param fileManager for reading the ABI file
   */
  public ContractInfo(
      BlockchainAddress address, BlockchainClient client, Path abiFile, FileManager fileManager) {
    this.address = address;
    this.client = client;
    this.abiFile = abiFile;
    this.fileManager = fileManager;
  }

  /**
   * The ABI: the ABI file when given, else the chain's ABI.
   *
   * @return the ABI, or null when there is none
   */
  public FileAbi getAbi() {
    if (abiFile != null) {
      // With a file, the chain is never asked for the ABI. The file is read and parsed again on
      // every call.
      return loadFileAbi(abiFile, fileManager);
    }
    byte[] abi = getState().abi();
    // A contract state whose abi is null yields a null ABI, which callers treat as having no ABI.
    return abi == null ? null : new AbiParser(abi).parseAbi();
  }

  /**
   * The contract's ABI and state on the chain.
   *
   * @return the contract state
   */
  public ContractState getState() {
    if (state == null) {
      state = client.getContractState(address);
    }
    return state;
  }

  /**
   * Reads and parses an ABI file.
   *
   * @param abiFile the file
   * @param fileManager for reading it
   * @return the ABI
   */
  public static FileAbi loadFileAbi(Path abiFile, FileManager fileManager) {
    // The error message names the path and is used both for a null path and for a failed read.
    return new AbiParser(
        fileManager.readBytes(abiFile, "Failed to read abi from: %s".formatted(abiFile)))
        .parseAbi();
  }
}
