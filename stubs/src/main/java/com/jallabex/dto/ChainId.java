// Stand-in for the outside client library's data: the id of a chain.
package com.jallabex.dto;

/** The id of a chain, part of what each transaction signs. */
public record ChainId(String chainId) {}
