// Stand-in for the outside ABI client library: a function of a contract.
package com.jallabex.language.abiclient.types;

import com.jallabex.language.abiclient.parser.FnKind;
import java.util.List;

/** A function: its kind, name, shortname and arguments. */
public record FnAbi(FnKind kind, String name, int shortname, List<ArgumentAbi> arguments) {}
