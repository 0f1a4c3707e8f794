// Stand-in for the outside ABI client library: a set type.
package com.jallabex.language.abiclient.types;

/** A set of values. */
public record SetTypeSpec(TypeSpec valueType) implements TypeSpec {
  @Override
  public TypeIndex typeIndex() {
    return TypeIndex.Set;
  }
}
