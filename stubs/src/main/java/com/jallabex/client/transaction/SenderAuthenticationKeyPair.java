// Stand-in for the outside client library: a secp256r1 private key that signs transactions.
package com.jallabex.client.transaction;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.util.HexFormat;

/** Signs with ECDSA (SHA256withECDSA) on secp256r1. */
public final class SenderAuthenticationKeyPair {
  private final PrivateKey privateKey;

  private SenderAuthenticationKeyPair(PrivateKey privateKey) {
    this.privateKey = privateKey;
  }

  /**
   * Creates a key pair from a private key in hex; white space around it is ignored.
   *
   * @param privateKeyHex the private key
   * @return the key pair
   */
  public static SenderAuthenticationKeyPair fromString(String privateKeyHex) {
    BigInteger secret = new BigInteger(1, HexFormat.of().parseHex(privateKeyHex.strip()));
    try {
      AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
      parameters.init(new ECGenParameterSpec("secp256r1"));
      ECPrivateKeySpec spec =
          new ECPrivateKeySpec(secret, parameters.getParameterSpec(ECParameterSpec.class));
      return new SenderAuthenticationKeyPair(KeyFactory.getInstance("EC").generatePrivate(spec));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException("Invalid private key", e);
    }
  }

  byte[] sign(byte[] message) {
    try {
      Signature signature = Signature.getInstance("SHA256withECDSA");
      signature.initSign(privateKey);
      signature.update(message);
      return signature.sign();
    } catch (GeneralSecurityException e) {
      throw new RuntimeException("Failed to sign: " + e.getMessage(), e);
    }
  }
}
