// Stand-in for the outside stream library: big-endian writes without checked exceptions.
package com.brivovex.stream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** Writes big-endian values; I/O errors are unchecked. */
public final class SafeDataOutputStream {
  private final DataOutputStream out;

  private SafeDataOutputStream(ByteArrayOutputStream bytes) {
    this.out = new DataOutputStream(bytes);
  }

  /**
   * Serializes an object.
   *
   * @param serializable the object
   * @return its bytes
   */
  public static byte[] serialize(DataStreamSerializable serializable) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    serializable.write(new SafeDataOutputStream(bytes));
    return bytes.toByteArray();
  }

  private interface Write {
    void run() throws IOException;
  }

  private void run(Write write) {
    try {
      write.run();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void writeByte(int value) {
    run(() -> out.writeByte(value));
  }

  public void writeBoolean(boolean value) {
    run(() -> out.writeBoolean(value));
  }

  public void writeInt(int value) {
    run(() -> out.writeInt(value));
  }

  public void writeLong(long value) {
    run(() -> out.writeLong(value));
  }

  public void writeBytes(byte[] value) {
    run(() -> out.write(value));
  }

  /** Writes an int length, then the bytes. */
  public void writeDynamicBytes(byte[] value) {
    writeInt(value.length);
    writeBytes(value);
  }

  /** Writes an int length, then the UTF-8 bytes. */
  public void writeString(String value) {
    writeDynamicBytes(value.getBytes(StandardCharsets.UTF_8));
  }
}
