package com.jallabex.language.partisiacli;

import com.jallabex.language.partisiacli.parser.Blockchain;
import com.brivovex.tools.coverage.ExceptionConverter;

import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import picocli.CommandLine;

/**
 * Entry point for the CLI.
 */
public final class Main {

  /**
   * Any constructed instance is invalid. command line usage should start at the main method. Prevent
   * construction.
   */
  private Main() {}

  /**
   * Entry method for the CLI.
   *
   * @param args the command line to parse
   */
  public static void main(String[] args) {
    // Paths.get("") resolves relative file paths against the working directory. Taking the
    // environment as a parameter lets runCommandLine run with other streams and exit behaviour.
    runCommandLine(
        args,
        new CommandLine(new Blockchain()),
        new ExecutionEnvironment(
            new ClientProviderMain(),
            System.out,
            System.err,
            System::exit,
            new FileManager(Paths.get(""))
        )
    );
  }

  /**
   * Runs the command line as specified by the arguments, on the specified CommandLine.
   *
   * @param args the command line to parse
   * @param command the command line to execute on
   * @param executionEnvironment the environment to execute in.
   */
  public static void runCommandLine(
      String[] args,
      CommandLine command,
      ExecutionEnvironment executionEnvironment
  ) {
    // Picocli's usage and error text goes to the same streams as the rest of the CLI output.
    command.setOut(new PrintWriter(executionEnvironment.out()));
    command.setErr(new PrintWriter(executionEnvironment.err()));
    // With no arguments, only the usage is printed. Nothing runs and no exit code is set.
    if (args.length == 0) {
      command.usage(command.getOut());
      return;
    }

    try {
      // any invalid subcommand args leads to a parse exception.
      CommandLine.ParseResult parseResult = command.parseArgs(args);
      // A non-null code means help or version output was requested and has already been printed.
      Integer helpExitCode = CommandLine.executeHelpRequest(parseResult);
      if (helpExitCode != null) {
        // help command used - return
        return;
      }
      // Parsing alone accepts a command that stops above its leaf, such as only "transaction".
      // This check turns that into a ParameterException, handled below like any parse error.
      checkForSubcommands(parseResult);
      CommandExecutor commandExecutor = new CommandExecutor(executionEnvironment);
      commandExecutor.execute(parseResult);
    } catch (CommandLine.ParameterException ex) {
      // Picocli's handler prints the error and returns the exit code. ExceptionConverter.call
      // wraps the checked Exception it declares.
      executionEnvironment.terminationStrategy().exit(
          ExceptionConverter.call(
              () -> command.getParameterExceptionHandler().handleParseException(ex, args)
          )
      );
    } catch (Exception ex) {
      // Any other failure prints only its message, with no stack trace, and exits with 1.
      executionEnvironment.err().println(ex.getMessage());
      executionEnvironment.terminationStrategy().exit(
          // generic error
          1
      );
    }
  }

  /**
   * Walks down from the root. At each level it descends into the first subcommand whose name
   * occurs anywhere in the raw args. It returns once a command has no subcommands, and throws when
   * a level has subcommands but none is named.
   */
  private static void checkForSubcommands(CommandLine.ParseResult parseResult) {
    List<String> originalArgs = parseResult.originalArgs();
    CommandLine commandLine = parseResult.commandSpec().commandLine();
    boolean foundSubcommandMatch;
    do {
      Map<String, CommandLine> subcommands = commandLine.getSubcommands();
      if (subcommands.isEmpty()) {
        return;
      }
      foundSubcommandMatch = false;
      for (String subcommand : subcommands.keySet()) {
        foundSubcommandMatch = findSubcommandMatch(originalArgs, subcommand);
        if (foundSubcommandMatch) {
          commandLine = subcommands.get(subcommand);
          break;
        }
      }
    } while (foundSubcommandMatch);
    throw new CommandLine.ParameterException(commandLine, "Missing required subcommand");
  }

  /**
   * Only whole arguments match exactly, and position is ignored. An option value equal to a
   * subcommand name therefore also counts as a match.
   */
  private static boolean findSubcommandMatch(List<String> originalArgs, String argToMatch) {
    return originalArgs.stream()
        .anyMatch(arg -> arg.equals(argToMatch));
  }

}
