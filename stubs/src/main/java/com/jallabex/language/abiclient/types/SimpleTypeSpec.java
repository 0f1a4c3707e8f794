// Stand-in for the outside ABI client library: a type with no type parameters.
package com.jallabex.language.abiclient.types;

/** A number, bool, String or byte type. */
public record SimpleTypeSpec(TypeIndex typeIndex) implements TypeSpec {}
