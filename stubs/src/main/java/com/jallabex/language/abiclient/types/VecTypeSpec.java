// Stand-in for the outside ABI client library: a vector type.
package com.jallabex.language.abiclient.types;

/** A vector of values. */
public record VecTypeSpec(TypeSpec valueType) implements TypeSpec {
  @Override
  public TypeIndex typeIndex() {
    return TypeIndex.Vec;
  }
}
