/*
 * Checks that an address belongs to a group of address types, as either a contract or a user
 * account. Each enum constant holds its fixed list of types, and requireAddressType tests
 * membership and throws when the type is absent.
 */
package com.jallabex.language.partisiacli;

import com.jallabex.BlockchainAddress;
import java.util.List;

/**
 * Checks that an address has a type of the expected kind.
 */
public final class AddressValidator {

  private AddressValidator() {}

  /** The kinds of address: contracts of every type, and user accounts. */
  public enum AddressTypeSubsets {
    CONTRACT(BlockchainAddress.Type.CONTRACT_SYSTEM, BlockchainAddress.Type.CONTRACT_PUBLIC,
        BlockchainAddress.Type.CONTRACT_ZK, BlockchainAddress.Type.CONTRACT_GOV),
    USER(BlockchainAddress.Type.ACCOUNT);

    private final List<BlockchainAddress.Type> types;

    AddressTypeSubsets(BlockchainAddress.Type... types) {
      this.types = List.of(types);
    }
  }

  /**
   * Throws when the address is not of the kind.
   *
   * @param address the address
   * @param subset the kind it must be
   */
  public static void requireAddressType(BlockchainAddress address, AddressTypeSubsets subset) {
    // The message uses the lowercased constant name, for example "The address … is not a contract
    // address."
    if (!subset.types.contains(address.getType())) {
      throw new RuntimeException("The address %s is not a %s address."
          .formatted(address.writeAsString(), subset.name().toLowerCase()));
    }
  }
}
