package com.jallabex.language.partisiacli;

import java.io.PrintStream;

/**
 * Collection of objects needed to execute the command line.
 */
public record ExecutionEnvironment(
    ClientProvider clientProvider,
    PrintStream out,
    PrintStream err,
    TerminationStrategy terminationStrategy,
    FileManager fileManager
) {
}
