/*
 * Lets picocli turn an option's text into a BlockchainAddress through
 * BlockchainAddress.fromString; picocli reports a converter's exception as a parameter error.
 */
package com.jallabex.language.partisiacli.parser;

import com.jallabex.BlockchainAddress;
import picocli.CommandLine;

/**
 * Converts a hex argument to an address. A failure becomes a parameter error.
 */
public final class AddressConverter implements CommandLine.ITypeConverter<BlockchainAddress> {

  @Override
  public BlockchainAddress convert(String value) {
    return BlockchainAddress.fromString(value);
  }
}
