package com.jallabex.language.partisiacli.parser.transaction;

import com.jallabex.language.partisiacli.parser.transaction.file.Send;
import com.jallabex.language.partisiacli.parser.transaction.file.Sign;
import com.jallabex.language.partisiacli.parser.transaction.payload.Action;
import com.jallabex.language.partisiacli.parser.transaction.payload.Deploy;
import com.jallabex.language.partisiacli.parser.transaction.payload.MintGas;
import com.jallabex.language.partisiacli.parser.transaction.payload.Raw;
import com.jallabex.language.partisiacli.parser.transaction.payload.RefuelGas;
import picocli.CommandLine.Command;

/**
 * The transaction command, which holds the payload subcommands.
 */
@Command(name = "transaction", mixinStandardHelpOptions = true,
    subcommands = {Action.class, Raw.class, RefuelGas.class, MintGas.class, Deploy.class,
        Sign.class, Send.class},
    description = "Builds, signs and sends transactions.")
public final class Transaction {
}
