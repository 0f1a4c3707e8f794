// Stand-in for the outside stream library: big-endian reads that fail with a message at the end.
package com.brivovex.stream;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/** Reads big-endian values; reading past the end throws. */
public final class SafeDataInputStream {
  private final ByteBuffer buffer;

  private SafeDataInputStream(byte[] bytes) {
    this.buffer = ByteBuffer.wrap(bytes);
  }

  /**
   * Creates a stream over the bytes.
   *
   * @param bytes the bytes to read
   * @return the stream
   */
  public static SafeDataInputStream createFromBytes(byte[] bytes) {
    return new SafeDataInputStream(bytes);
  }

  private <T> T read(Supplier<T> reader) {
    try {
      return reader.get();
    } catch (BufferUnderflowException e) {
      throw new RuntimeException("Unexpected end of data at byte " + buffer.position());
    }
  }

  public int readUnsignedByte() {
    return read(buffer::get) & 0xFF;
  }

  public boolean readBoolean() {
    return readUnsignedByte() != 0;
  }

  public int readInt() {
    return read(buffer::getInt);
  }

  public long readLong() {
    return read(buffer::getLong);
  }

  /** Reads the given number of bytes. */
  public byte[] readBytes(int length) {
    if (length < 0 || length > buffer.remaining()) {
      throw new RuntimeException("Cannot read %d bytes, %d remain".formatted(length, buffer.remaining()));
    }
    byte[] bytes = new byte[length];
    buffer.get(bytes);
    return bytes;
  }

  /** Reads an int length, then the bytes. */
  public byte[] readDynamicBytes() {
    return readBytes(readInt());
  }

  /** Reads an int length, then the UTF-8 bytes. */
  public String readString() {
    return new String(readDynamicBytes(), StandardCharsets.UTF_8);
  }
}
