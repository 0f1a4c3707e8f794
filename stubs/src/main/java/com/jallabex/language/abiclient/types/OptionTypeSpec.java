// Stand-in for the outside ABI client library: an optional type.
package com.jallabex.language.abiclient.types;

/** A value that may be absent. */
public record OptionTypeSpec(TypeSpec valueType) implements TypeSpec {
  @Override
  public TypeIndex typeIndex() {
    return TypeIndex.Option;
  }
}
