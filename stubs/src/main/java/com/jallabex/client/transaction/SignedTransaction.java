// Stand-in for the outside client library: a transaction with its gas and signature.
package com.jallabex.client.transaction;

import com.brivovex.stream.DataStreamSerializable;
import com.brivovex.stream.SafeDataInputStream;
import com.brivovex.stream.SafeDataOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * A signed transaction: the signature, then the signed part (gas and the inner transaction). The
 * signature and the identifier cover the signed part followed by the chain id.
 */
public final class SignedTransaction implements DataStreamSerializable {
  private final byte[] signature;
  private final long gas;
  private final Transaction inner;
  private final String chainId;

  private SignedTransaction(byte[] signature, long gas, Transaction inner, String chainId) {
    this.signature = signature;
    this.gas = gas;
    this.inner = inner;
    this.chainId = chainId;
  }

  static SignedTransaction create(
      SenderAuthenticationKeyPair keyPair, String chainId, Transaction inner, long gas) {
    return new SignedTransaction(
        keyPair.sign(signedMessage(gas, inner, chainId)), gas, inner, chainId);
  }

  /**
   * Reads a signed transaction of the chain.
   *
   * @param chainId the chain's id
   * @param in the stream
   * @return the signed transaction
   */
  public static SignedTransaction read(String chainId, SafeDataInputStream in) {
    return new SignedTransaction(in.readDynamicBytes(), in.readLong(), Transaction.read(in), chainId);
  }

  private static byte[] signedMessage(long gas, Transaction inner, String chainId) {
    return SafeDataOutputStream.serialize(out -> {
      out.writeLong(gas);
      inner.write(out);
      out.writeBytes(chainId.getBytes(StandardCharsets.UTF_8));
    });
  }

  public Transaction getInner() {
    return inner;
  }

  /**
   * The identifier: SHA-256 over the signed part and the chain id, in hex.
   *
   * @return the identifier
   */
  public String identifier() {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
          .digest(signedMessage(gas, inner, chainId)));
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void write(SafeDataOutputStream out) {
    out.writeDynamicBytes(signature);
    out.writeLong(gas);
    inner.write(out);
  }
}
