package com.fennobex.security;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Cipher {
  private String arithmetic;
  private byte[] key;
  private SecureRandom sr = new SecureRandom();
  private SecretKey sk;

  /**
   * Creates a new Cipher instance.
   *
   * @param key byte[]
   */
  public Cipher(byte[] key) throws Exception {
    this(key, "DES");
  }

  /**
   * Creates a new Cipher instance.
   *
   * @param key byte[]
   * @param arithmetic String
   * @throws Exception
   */
  public Cipher(byte[] key, String arithmetic) throws Exception {
    this.arithmetic = arithmetic;
    this.key = key;
    DESKeySpec dks = getDESKey(this.key);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(arithmetic);
    sk = keyFactory.generateSecret(dks);
  }

  /**
   * 解密
   *
   * @param data byte[]
   * @throws Exception
   * @return byte[]
   */
  public byte[] decode(byte[] data) throws Exception {
    javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(arithmetic);
    cipher.init(javax.crypto.Cipher.DECRYPT_MODE, sk, sr);
    byte[] decryptedData = cipher.doFinal(data);
    return decryptedData;
  }

  /**
   * encode
   *
   * @param data byte[]
   * @throws Exception
   * @return byte[]
   */
  public byte[] encode(byte[] data) throws Exception {
    javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(arithmetic);
    cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, sk, sr);
    byte[] encryptedData = cipher.doFinal(data);
    return encryptedData;
  }

  /**
   * getDESKey
   *
   * @param key byte[]
   * @throws Exception
   * @return DESKeySpec
   */
  protected DESKeySpec getDESKey(byte[] key) throws Exception {
    byte[] keyData;
    if (key.length < DESKeySpec.DES_KEY_LEN) {
      keyData = new byte[DESKeySpec.DES_KEY_LEN];
      for (int i = 0; i < keyData.length; ++i) {
        keyData[i] = i < key.length ? key[i] : 0;
      }
    }
    else {
      keyData = key;
    }
    DESKeySpec dks = new DESKeySpec(keyData);
    return dks;
  }

}
