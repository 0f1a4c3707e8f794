/*
 * Builds the rpc that deploys a public contract. It writes the shortname byte, then the bytecode,
 * the ABI and the init rpc, each through writeDynamicBytes.
 */
package com.jallabex.language.abicodegen;

import com.brivovex.stream.SafeDataOutputStream;

/** The rpc of the public deploy contract. */
public final class Pubdeploy_abi_3_45_0 {
  private static final int DEPLOY_CONTRACT_SHORTNAME = 0x01;

  private Pubdeploy_abi_3_45_0() {}

  /**
   * The rpc that deploys a public contract.
   *
   * @param bytecode the contract's wasm
   * @param abi the contract's ABI
   * @param initRpc the rpc of the contract's init function
   * @return the rpc
   */
  public static byte[] deployContract(byte[] bytecode, byte[] abi, byte[] initRpc) {
    return SafeDataOutputStream.serialize(out -> {
      // The order of the writes is part of the byte format, so swapping any two changes the rpc
      // produced.
      out.writeByte(DEPLOY_CONTRACT_SHORTNAME);
      out.writeDynamicBytes(bytecode);
      out.writeDynamicBytes(abi);
      out.writeDynamicBytes(initRpc);
    });
  }
}
