// Stand-in for the outside stream library: an object that writes itself to a stream.
package com.brivovex.stream;

/** Something that can be written to a {@link SafeDataOutputStream}. */
public interface DataStreamSerializable {

  /**
   * Writes this object.
   *
   * @param out the stream to write to
   */
  void write(SafeDataOutputStream out);
}
