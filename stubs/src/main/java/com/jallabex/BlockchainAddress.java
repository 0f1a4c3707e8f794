// Stand-in for the chain's address type: 21 bytes, the first of which is the type.
package com.jallabex;

import com.brivovex.stream.DataStreamSerializable;
import com.brivovex.stream.SafeDataInputStream;
import com.brivovex.stream.SafeDataOutputStream;
import java.util.Arrays;
import java.util.HexFormat;

/** An address on the chain. */
public final class BlockchainAddress implements DataStreamSerializable {
  private static final int ADDRESS_LENGTH = 21;

  /** The type of an address, in the order of its first byte. */
  public enum Type {
    ACCOUNT, CONTRACT_SYSTEM, CONTRACT_PUBLIC, CONTRACT_ZK, CONTRACT_GOV
  }

  private final byte[] bytes;

  private BlockchainAddress(byte[] bytes) {
    if (bytes.length != ADDRESS_LENGTH) {
      throw new IllegalArgumentException("An address has %d bytes, got %d"
          .formatted(ADDRESS_LENGTH, bytes.length));
    }
    if (bytes[0] < 0 || bytes[0] >= Type.values().length) {
      throw new IllegalArgumentException("Unknown address type: %02x".formatted(bytes[0]));
    }
    this.bytes = bytes;
  }

  /**
   * Parses an address from hex.
   *
   * @param hex 42 hex digits
   * @return the address
   */
  public static BlockchainAddress fromString(String hex) {
    return new BlockchainAddress(HexFormat.of().parseHex(hex));
  }

  /**
   * Reads an address.
   *
   * @param in the stream
   * @return the address
   */
  public static BlockchainAddress read(SafeDataInputStream in) {
    return new BlockchainAddress(in.readBytes(ADDRESS_LENGTH));
  }

  public Type getType() {
    return Type.values()[bytes[0]];
  }

  public String writeAsString() {
    return HexFormat.of().formatHex(bytes);
  }

  @Override
  public void write(SafeDataOutputStream out) {
    out.writeBytes(bytes);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BlockchainAddress other && Arrays.equals(bytes, other.bytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }
}
