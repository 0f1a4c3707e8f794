// Stand-in for the outside client library's data: a contract's ABI and state as a node holds them.
package com.jallabex.dto;

import com.brivovex.stream.DataStreamSerializable;
import com.brivovex.stream.SafeDataInputStream;
import com.brivovex.stream.SafeDataOutputStream;

/** A contract's ABI (null when it has none) and serialized state. */
public record ContractState(byte[] abi, byte[] state) implements DataStreamSerializable {

  /**
   * Reads a contract state; an empty ABI is read as none.
   *
   * @param in the stream
   * @return the contract state
   */
  public static ContractState read(SafeDataInputStream in) {
    byte[] abi = in.readDynamicBytes();
    return new ContractState(abi.length == 0 ? null : abi, in.readDynamicBytes());
  }

  @Override
  public void write(SafeDataOutputStream out) {
    out.writeDynamicBytes(abi == null ? new byte[0] : abi);
    out.writeDynamicBytes(state);
  }
}
