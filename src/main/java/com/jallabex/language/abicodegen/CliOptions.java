/*
 * Holds the four generation switches, set once in the constructor and read back unchanged through
 * getters. The example sets all three booleans true and passes the extra command line names as the
 * list.
 */
package com.jallabex.language.abicodegen;

import java.util.List;

/** The options of the TypeScript generation: which readers and writers to generate. */
public final class CliOptions {
  private final boolean deserializeState;
  private final boolean serializeActions;
  private final boolean deserializeRpc;
  /**
   * Stored as given, without a copy, so a caller that changes its list afterwards also changes
   * these options.
   */
  private final List<String> deserializeNamedTypes;

  /**
   * Creates the options.
   *
   * @param deserializeState generate the state reader
   * @param serializeActions generate the action serializers
   * @param deserializeRpc generate the rpc readers
   * @param deserializeNamedTypes named types to generate a reader for
   */
  public CliOptions(boolean deserializeState, boolean serializeActions, boolean deserializeRpc,
      List<String> deserializeNamedTypes) {
    this.deserializeState = deserializeState;
    this.serializeActions = serializeActions;
    this.deserializeRpc = deserializeRpc;
    this.deserializeNamedTypes = deserializeNamedTypes;
  }

  public boolean isDeserializeState() {
    return deserializeState;
  }

  public boolean isSerializeActions() {
    return serializeActions;
  }

  public boolean isDeserializeRpc() {
    return deserializeRpc;
  }

  public List<String> getDeserializeNamedTypes() {
    return deserializeNamedTypes;
  }
}
