// Stand-in for the outside ABI client library: a reference to a named type.
package com.jallabex.language.abiclient.types;

/** Refers to a named type by its index in the ABI. */
public record NamedTypeRef(int index) implements TypeSpec {
  @Override
  public TypeIndex typeIndex() {
    return TypeIndex.Named;
  }
}
