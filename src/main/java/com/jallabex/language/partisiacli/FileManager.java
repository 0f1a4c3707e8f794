/*
 * Reads and writes files with paths resolved against one base folder. All three operations share a
 * resolve step that rejects a null path, and they turn IOException into RuntimeException carrying
 * the caller's message with the IOException as its cause.
 */
package com.jallabex.language.partisiacli;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads and writes files relative to a base folder. A missing path or a failed read or write
 * throws the given message.
 */
public final class FileManager {
  private final Path base;

  /**
   * Creates a file manager.
   *
   * @param base the folder that relative paths are resolved against
   */
  public FileManager(Path base) {
    this.base = base;
  }

  /**
   * Reads a file.
   *
   * @param path the file
   * @param errorMessage the message when the path is null or cannot be read
   * @return the file's bytes
   */
  public byte[] readBytes(Path path, String errorMessage) {
    try {
      return Files.readAllBytes(resolve(path, errorMessage));
    } catch (IOException e) {
      throw new RuntimeException(errorMessage, e);
    }
  }

  /**
   * Reads a text file.
   *
   * @param path the file
   * @param errorMessage the message when the path is null or cannot be read
   * @return the file's text
   */
  public String readString(Path path, String errorMessage) {
    try {
      // Files.readString decodes the file as UTF-8.
      return Files.readString(resolve(path, errorMessage));
    } catch (IOException e) {
      throw new RuntimeException(errorMessage, e);
    }
  }

  /**
   * Writes a file.
   *
   * @param bytes what to write
   * @param path the file
   * @param errorMessage the message when the path is null or cannot be written
   */
  public void write(byte[] bytes, Path path, String errorMessage) {
    try {
      // With no open options, Files.write creates the file or truncates an existing one.
      Files.write(resolve(path, errorMessage), bytes);
    } catch (IOException e) {
      throw new RuntimeException(errorMessage, e);
    }
  }

  private Path resolve(Path path, String errorMessage) {
    if (path == null) {
      // A null path throws the message with no cause, since there is no IOException to wrap.
      throw new RuntimeException(errorMessage);
    }
    // An absolute path is returned unchanged by Path.resolve; a relative one is placed under the
    // base folder.
    return base.resolve(path);
  }
}
