/*
 * Mixin for --status, which sets how far a sent transaction is followed.
 */
package com.jallabex.language.partisiacli.parser.transaction.sharedoptions;

import picocli.CommandLine.Option;

/**
 * How long to follow a sent transaction.
 */
public final class ShowStatusOption {

  /** tx: only send; block: wait for the transaction; events: also wait for its events. */
  public enum Status {
    /**
     * These are lowercase because picocli matches the typed value to these names, as in --status
     * tx.
     */
    tx, block, events
  }

  /**
   * Defaults to events. The help text lists tx, block and events and shows that default.
   */
  @Option(names = "--status", description = "What to wait for and report: "
      + "${COMPLETION-CANDIDATES} (default: ${DEFAULT-VALUE}).")
  public Status status = Status.events;
}
