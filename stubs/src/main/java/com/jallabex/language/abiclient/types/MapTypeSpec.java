// Stand-in for the outside ABI client library: a map type.
package com.jallabex.language.abiclient.types;

/** A map from keys to values. */
public record MapTypeSpec(TypeSpec keyType, TypeSpec valueType) implements TypeSpec {
  @Override
  public TypeIndex typeIndex() {
    return TypeIndex.Map;
  }
}
