// Stand-in for the outside ABI client library: a named and typed item.
package com.jallabex.language.abiclient.types;

/** A field or an argument. */
public interface NameAndType {
  String name();

  TypeSpec type();
}
