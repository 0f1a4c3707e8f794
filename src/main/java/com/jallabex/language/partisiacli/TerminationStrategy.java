package com.jallabex.language.partisiacli;

/**
 * To abstract over {@link System#exit(int)}.
 */
@FunctionalInterface
public interface TerminationStrategy {

  /**
   * to exit with the exit code.
   * @param exitCode the code to exit with.
   */
  void exit(int exitCode);

}
