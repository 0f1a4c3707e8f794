// Stand-in for the outside ABI client library: the contract part of an ABI.
package com.jallabex.language.abiclient.parser;

import com.jallabex.language.abiclient.types.FnAbi;
import com.jallabex.language.abiclient.types.NamedTypeRef;
import com.jallabex.language.abiclient.types.NamedTypeSpec;
import com.jallabex.language.abiclient.types.TypeSpec;
import java.util.List;

/** A contract's named types, functions and state type. */
public record ContractAbi(
    boolean isZk, List<NamedTypeSpec> namedTypes, List<FnAbi> functions, TypeSpec stateType) {

  /**
   * Looks up a named type.
   *
   * @param ref the reference
   * @return the named type it refers to
   */
  public NamedTypeSpec getNamedType(NamedTypeRef ref) {
    return namedTypes.get(ref.index());
  }

  /**
   * The init function.
   *
   * @return the function of kind Init
   */
  public FnAbi init() {
    return functions.stream().filter(f -> f.kind() == FnKind.Init).findFirst()
        .orElseThrow(() -> new RuntimeException("The ABI has no init function"));
  }
}
