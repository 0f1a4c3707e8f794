/*
 * Builds the rpc that deploys a zk contract. It writes the shortname byte, then the bytecode, the
 * init rpc and the ABI as dynamic bytes, the stakes as a long, and the jurisdictions as a counted
 * list of ints.
 */
package com.jallabex.language.abicodegen;

import com.brivovex.stream.SafeDataOutputStream;
import java.util.List;

/** The rpc of the zk deploy contract. */
public final class Realdeploy_abi_4_27_0 {
  private static final int DEPLOY_CONTRACT_V2_SHORTNAME = 0x04;

  private Realdeploy_abi_4_27_0() {}

  /**
   * The rpc that deploys a zk contract.
   *
   * @param bytecode the contract's wasm
   * @param initRpc the rpc of the contract's init function
   * @param abi the contract's ABI
   * @param requiredStakes the collateral
   * @param allowedJurisdictions the jurisdictions allowed to run the contract
   * @return the rpc
   */
  public static byte[] deployContractV2(byte[] bytecode, byte[] initRpc, byte[] abi,
      long requiredStakes, List<Integer> allowedJurisdictions) {
    return SafeDataOutputStream.serialize(out -> {
      out.writeByte(DEPLOY_CONTRACT_V2_SHORTNAME);
      out.writeDynamicBytes(bytecode);
      // Unlike the public deploy rpc, the init rpc comes before the ABI here.
      out.writeDynamicBytes(initRpc);
      out.writeDynamicBytes(abi);
      out.writeLong(requiredStakes);
      // The int count comes before the values. An empty list writes only a zero count.
      out.writeInt(allowedJurisdictions.size());
      allowedJurisdictions.forEach(out::writeInt);
    });
  }
}
