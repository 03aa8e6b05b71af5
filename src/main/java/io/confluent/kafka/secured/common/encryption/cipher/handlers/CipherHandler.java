package io.confluent.kafka.secured.common.encryption.cipher.handlers;

import io.confluent.kafka.secured.common.encryption.cipher.Cipher;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher used with given properties: encrypts with a fresh random IV written before the
 * ciphertext, decrypts that layout, signs and verifies with HMAC-SHA256.
 */
public class CipherHandler {
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final String SIGNING_ALGORITHM = "HmacSHA256";
  private static final int GCM_IV_LENGTH = 12;
  private static final int GCM_TAG_BITS = 128;

  private final Cipher cipher;
  private final String transformation;

  /**
   * Constructor.
   * @param cipher the key.
   * @param properties cipher properties, may be null.
   */
  public CipherHandler(Cipher cipher, CipherProperties properties) {
    this.cipher = cipher;
    this.transformation = properties == null
        ? CipherProperties.DEFAULT_TRANSFORMATION
        : properties.getTransformation();
  }

  public Cipher getCipher() {
    return cipher;
  }

  /**
   * Encrypts with a fresh random IV.
   * @param data clear bytes.
   * @return IV followed by the ciphertext.
   */
  public byte[] encrypt(byte[] data) {
    try {
      javax.crypto.Cipher engine = javax.crypto.Cipher.getInstance(transformation);
      byte[] iv = new byte[ivLength(engine)];
      RANDOM.nextBytes(iv);
      engine.init(javax.crypto.Cipher.ENCRYPT_MODE, key(), parameters(iv));
      byte[] encrypted = engine.doFinal(data);
      byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
      System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
      return result;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Encryption with '" + cipher.getName() + "' failed.", e);
    }
  }

  /**
   * Decrypts what {@link #encrypt(byte[])} wrote.
   * @param data IV followed by the ciphertext.
   * @return clear bytes.
   */
  public byte[] decrypt(byte[] data) {
    try {
      javax.crypto.Cipher engine = javax.crypto.Cipher.getInstance(transformation);
      int ivLength = ivLength(engine);
      engine.init(javax.crypto.Cipher.DECRYPT_MODE, key(),
          parameters(Arrays.copyOf(data, ivLength)));
      return engine.doFinal(data, ivLength, data.length - ivLength);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Decryption with '" + cipher.getName() + "' failed.", e);
    }
  }

  /**
   * HMAC-SHA256 signature with the key.
   * @param data data to sign.
   * @return signature.
   */
  public byte[] sign(byte[] data) {
    try {
      Mac mac = Mac.getInstance(SIGNING_ALGORITHM);
      mac.init(new SecretKeySpec(cipher.getData(), SIGNING_ALGORITHM));
      return mac.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Signing with '" + cipher.getName() + "' failed.", e);
    }
  }

  /**
   * Verifies a signature in constant time.
   * @param signature signature to check.
   * @param data signed data.
   * @return true when the signature matches.
   */
  public boolean verify(byte[] signature, byte[] data) {
    return MessageDigest.isEqual(sign(data), signature);
  }

  private SecretKeySpec key() {
    return new SecretKeySpec(cipher.getData(), cipher.getType().name());
  }

  private boolean isGcm() {
    return transformation.toUpperCase(Locale.ROOT).contains("/GCM/");
  }

  private int ivLength(javax.crypto.Cipher engine) {
    return isGcm() ? GCM_IV_LENGTH : engine.getBlockSize();
  }

  private AlgorithmParameterSpec parameters(byte[] iv) {
    return isGcm() ? new GCMParameterSpec(GCM_TAG_BITS, iv) : new IvParameterSpec(iv);
  }
}
