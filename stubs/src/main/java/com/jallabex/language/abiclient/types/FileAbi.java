// Stand-in for the outside ABI client library: a parsed ABI file.
package com.jallabex.language.abiclient.types;

import com.jallabex.language.abiclient.parser.ContractAbi;

/** A parsed ABI file. */
public record FileAbi(ContractAbi contract) {}
