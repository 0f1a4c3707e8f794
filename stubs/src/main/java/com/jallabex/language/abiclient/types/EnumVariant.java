// Stand-in for the outside ABI client library: a variant of an enum.
package com.jallabex.language.abiclient.types;

/** A variant: its discriminant and the struct holding its fields. */
public record EnumVariant(int discriminant, NamedTypeRef def) {}
