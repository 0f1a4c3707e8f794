package com.jallabex.language.partisiacli.parser.transaction;

/**
 * A subcommand of the transaction command: a transaction to build, or a prebuilt one in a file.
 */
public interface Payload {
}
