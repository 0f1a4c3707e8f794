// Stand-in for the outside client library: an unsigned transaction.
package com.jallabex.client.transaction;

import com.brivovex.stream.DataStreamSerializable;
import com.brivovex.stream.SafeDataInputStream;
import com.brivovex.stream.SafeDataOutputStream;
import com.jallabex.BlockchainAddress;

/** A call to a contract: its address and the rpc. */
public final class Transaction implements DataStreamSerializable {
  private final BlockchainAddress address;
  private final byte[] rpc;

  private Transaction(BlockchainAddress address, byte[] rpc) {
    this.address = address;
    this.rpc = rpc;
  }

  /**
   * Creates a transaction.
   *
   * @param address the contract to call
   * @param rpc the rpc
   * @return the transaction
   */
  public static Transaction create(BlockchainAddress address, byte[] rpc) {
    return new Transaction(address, rpc);
  }

  /**
   * Reads a transaction.
   *
   * @param in the stream
   * @return the transaction
   */
  public static Transaction read(SafeDataInputStream in) {
    return new Transaction(BlockchainAddress.read(in), in.readDynamicBytes());
  }

  public BlockchainAddress getAddress() {
    return address;
  }

  public byte[] getRpc() {
    return rpc;
  }

  @Override
  public void write(SafeDataOutputStream out) {
    address.write(out);
    out.writeDynamicBytes(rpc);
  }
}
