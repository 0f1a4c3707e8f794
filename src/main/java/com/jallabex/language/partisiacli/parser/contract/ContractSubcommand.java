package com.jallabex.language.partisiacli.parser.contract;

/**
 * A subcommand of the contract command.
 */
public interface ContractSubcommand {
}
