/*
 * Encrypts and decrypts strings with an AES key built once when the class loads. The key comes
 * from the native library's generateKey, which must load first. encrypt returns Base64 text
 * without line breaks, and decrypt expects exactly that form.
 */
package me.belrora.yoc.support.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

  private static final String ALGORITHM = "AES";

  private static final Key secretKey;

  static {
    // Must run before createSecretKey, because generateKey is native; if loading fails, class
    // initialization fails.
    System.loadLibrary("hmacenc");
    secretKey = createSecretKey();
  }

  public static String encrypt(String val) throws Exception {
    Cipher cipher = Cipher.getInstance(ALGORITHM);
    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
    byte[] encryptedValue = cipher.doFinal(val.getBytes());
    // NO_WRAP keeps the output on one line, matching the flag decrypt uses.
    return new String(Base64.encode(encryptedValue, Base64.NO_WRAP));
  }

  public static String decrypt(String encryptedVal) throws Exception {
    Cipher cipher = Cipher.getInstance(ALGORITHM);
    cipher.init(Cipher.DECRYPT_MODE, secretKey);
    byte[] decrypted = cipher.doFinal(Base64.decode(encryptedVal, Base64.NO_WRAP));
    return new String(decrypted);
  }

  private static Key createSecretKey() {
    String key = generateKey(SecurityUtils.class.getName());
    // Uses the first 32 bytes of the generated string as a 256-bit key; a shorter result makes
    // SecretKeySpec throw, which fails class initialization.
    return new SecretKeySpec(key.getBytes(), 0, 32, ALGORITHM);
  }

  public static native String generateKey(String obtain_key);

}
