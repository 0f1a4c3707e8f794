// Stand-in for the outside ABI client library: a struct.
package com.jallabex.language.abiclient.types;

import java.util.List;

/** A struct and its fields. */
public record StructTypeSpec(String name, List<FieldAbi> fields) implements NamedTypeSpec {}
