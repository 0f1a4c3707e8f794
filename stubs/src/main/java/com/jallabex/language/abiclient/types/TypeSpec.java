// Stand-in for the outside ABI client library: a type in an ABI.
package com.jallabex.language.abiclient.types;

/** A type in an ABI. */
public interface TypeSpec {

  /** The kind of a type, in the order of its byte in the binary ABI. */
  enum TypeIndex {
    u8, i8, u16, i16, u32, i32, u64, i64, u128, i128, u256, String, bool,
    Address, Hash, PublicKey, Signature, BlsPublicKey, BlsSignature,
    Vec, Map, Set, SizedByteArray, Option, Named
  }

  TypeIndex typeIndex();
}
