// Stand-in for the outside ABI client library: a field of a struct.
package com.jallabex.language.abiclient.types;

/** A field of a struct. */
public record FieldAbi(String name, TypeSpec type) implements NameAndType {}
