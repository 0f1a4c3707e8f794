/*
 * Base of the payload subcommands that build a transaction from arguments. Picocli adds the
 * options of the three mixin fields to every subclass's command, so they all share --privatekey,
 * --gas, --build-output, --sign-output and --status.
 */
package com.jallabex.language.partisiacli.parser.transaction.payload;

import com.jallabex.language.partisiacli.parser.transaction.Payload;
import com.jallabex.language.partisiacli.parser.transaction.sharedoptions.ShowStatusOption;
import com.jallabex.language.partisiacli.parser.transaction.sharedoptions.SignOptions;
import java.nio.file.Path;
import picocli.CommandLine.Mixin;
import picocli.CommandLine.Option;

/**
 * A transaction built from the command line, then written, signed or sent.
 */
public abstract class Build implements Payload {

  @Mixin
  public SignOptions signOptions;

  /**
   * Both files are null unless given. In MainTest, --build-output works without a key.
   */
  @Mixin
  public StopOptions stopOptions;

  @Mixin
  public ShowStatusOption showStatusOption;

  /**
   * Files that stop the transaction before it is sent.
   */
  public static final class StopOptions {

    @Option(names = "--build-output", paramLabel = "<file>",
        description = "Write the unsigned transaction to the file instead of sending it.")
    public Path buildOutputFile;

    @Option(names = "--sign-output", paramLabel = "<file>",
        description = "Write the signed transaction to the file instead of sending it.")
    public Path signOutputFile;
  }
}
