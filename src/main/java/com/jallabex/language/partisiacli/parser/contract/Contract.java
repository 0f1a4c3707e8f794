package com.jallabex.language.partisiacli.parser.contract;

import picocli.CommandLine.Command;

/**
 * The contract command, which holds the contract subcommands.
 */
@Command(name = "contract", mixinStandardHelpOptions = true, subcommands = {Show.class},
    description = "Reads contracts on the chain.")
public final class Contract {
}
