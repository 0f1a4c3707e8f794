// Stand-in for the outside ABI client library: an argument of a function.
package com.jallabex.language.abiclient.types;

/** An argument of a function. */
public record ArgumentAbi(String name, TypeSpec type) implements NameAndType {}
