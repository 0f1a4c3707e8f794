// Stand-in for the outside ABI client library: a named struct or enum.
package com.jallabex.language.abiclient.types;

/** A struct or enum declared by name. */
public interface NamedTypeSpec {
  String name();
}
