// Stand-in for the outside ABI client library: a byte array of fixed length.
package com.jallabex.language.abiclient.types;

/** A byte array of a fixed length. */
public record SizedByteArrayTypeSpec(int length) implements TypeSpec {
  @Override
  public TypeIndex typeIndex() {
    return TypeIndex.SizedByteArray;
  }
}
