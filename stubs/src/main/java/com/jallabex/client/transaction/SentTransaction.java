// Stand-in for the outside client library: a transaction a node has accepted.
package com.jallabex.client.transaction;

/** A sent transaction, known by its identifier. */
public record SentTransaction(String identifier) {}
