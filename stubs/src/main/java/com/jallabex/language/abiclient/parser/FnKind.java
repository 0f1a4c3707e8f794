// Stand-in for the outside ABI client library: the kinds of contract functions.
package com.jallabex.language.abiclient.parser;

/** The kind of a function, in the order of its byte in the binary ABI. */
public enum FnKind {
  Init, Action, Callback
}
