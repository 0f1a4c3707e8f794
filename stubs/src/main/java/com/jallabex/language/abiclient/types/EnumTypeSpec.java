// Stand-in for the outside ABI client library: an enum.
package com.jallabex.language.abiclient.types;

import java.util.List;

/** An enum and its variants. */
public record EnumTypeSpec(String name, List<EnumVariant> variants) implements NamedTypeSpec {}
