// Stand-in for the outside client library: a transaction and the events it spawned.
package com.jallabex.client.transaction;

import com.jallabex.dto.ExecutedTransaction;
import java.util.List;

/** An executed transaction and all events it spawned, directly or not. */
public record ExecutedTransactionTree(
    ExecutedTransaction executedTransaction, List<ExecutedTransaction> executedEvents) {}
