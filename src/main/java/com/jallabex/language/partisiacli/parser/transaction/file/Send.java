/*
 * Holds the arguments of send, which takes a signed transaction file. As a Prebuilt it gets no
 * signing options, and MainTest sends such a file without a key.
 */
package com.jallabex.language.partisiacli.parser.transaction.file;

import com.jallabex.language.partisiacli.parser.transaction.sharedoptions.ShowStatusOption;
import java.nio.file.Path;
import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;
import picocli.CommandLine.Parameters;

/**
 * Sends a signed transaction file.
 */
@Command(name = "send", mixinStandardHelpOptions = true,
    description = "Sends a signed transaction file.")
public final class Send extends Prebuilt {

  @Parameters(index = "0", description = "The signed transaction.")
  public Path inputFile;

  /**
   * Adds --status, which defaults to events.
   */
  @Mixin
  public ShowStatusOption showStatusOption;
}
