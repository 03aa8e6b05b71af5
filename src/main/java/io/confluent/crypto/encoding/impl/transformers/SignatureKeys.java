package io.confluent.crypto.encoding.impl.transformers;

/**
 * The keys indicating where signatures are stored.
 */
public interface SignatureKeys {
  /**
   * The key against which signature for key is stored in headers.
   */
  String SIGNATURE_KEY_FORKEY = "key.signature";
  /**
   * The key against which signature for value is stored in headers.
   */
  String SIGNATURE_KEY_FORVALUE = "value.signature";
}
