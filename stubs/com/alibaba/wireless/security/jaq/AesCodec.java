// Stand-in for the Alibaba JAQ security SDK (vendor download with native code, not served by any
// registry): the AES code shared by SecurityCipher and SecurityStorage.
//
// Format: synthetic IV (16 bytes) || AES-256/CBC/PKCS5 ciphertext. The AES key is SHA-256 of the
// key string; the IV is the first 16 bytes of HMAC-SHA256 over the plain data under a second key
// derived from the first. Equal input under equal key gives equal output (so ciphertext can serve
// as a lookup key), and decryption recomputes the IV to detect a wrong key or altered data.
package com.alibaba.wireless.security.jaq;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesCodec {

    private static final int IV_LENGTH = 16;

    private AesCodec() {
    }

    static void checkAvailable() throws JAQException {
        try {
            Cipher.getInstance("AES/CBC/PKCS5Padding");
            Mac.getInstance("HmacSHA256");
            MessageDigest.getInstance("SHA-256");
        } catch (GeneralSecurityException e) {
            throw new JAQException("AES unavailable", JAQException.ERROR_CRYPTO_UNAVAILABLE, e);
        }
    }

    static byte[] encrypt(byte[] plain, String key) throws JAQException {
        requireKey(key);
        if (plain == null) {
            throw new JAQException("value is null", JAQException.ERROR_INVALID_PARAM);
        }
        try {
            byte[] aesKey = aesKey(key);
            byte[] iv = syntheticIv(aesKey, plain);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new JAQException("encrypt failed", JAQException.ERROR_CRYPTO_UNAVAILABLE, e);
        }
    }

    static byte[] decrypt(byte[] data, String key) throws JAQException {
        requireKey(key);
        if (data == null || data.length < IV_LENGTH * 2 || (data.length - IV_LENGTH) % 16 != 0) {
            throw new JAQException("not a ciphertext", JAQException.ERROR_DECRYPT);
        }
        byte[] aesKey = aesKey(key);
        byte[] iv = Arrays.copyOfRange(data, 0, IV_LENGTH);
        byte[] plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new JAQException("decrypt failed", JAQException.ERROR_DECRYPT, e);
        }
        if (!MessageDigest.isEqual(iv, syntheticIv(aesKey, plain))) {
            throw new JAQException("decrypt failed: wrong key or altered data", JAQException.ERROR_DECRYPT);
        }
        return plain;
    }

    private static void requireKey(String key) throws JAQException {
        if (key == null || key.isEmpty()) {
            throw new JAQException("key is empty", JAQException.ERROR_INVALID_PARAM);
        }
    }

    private static byte[] aesKey(String key) throws JAQException {
        return sha256(key.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] syntheticIv(byte[] aesKey, byte[] plain) throws JAQException {
        try {
            byte[] macKeyInput = Arrays.copyOf(aesKey, aesKey.length + 3);
            macKeyInput[aesKey.length] = 'i';
            macKeyInput[aesKey.length + 1] = 'v';
            macKeyInput[aesKey.length + 2] = 0;
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sha256(macKeyInput), "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(plain), IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new JAQException("HMAC unavailable", JAQException.ERROR_CRYPTO_UNAVAILABLE, e);
        }
    }

    private static byte[] sha256(byte[] input) throws JAQException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (GeneralSecurityException e) {
            throw new JAQException("SHA-256 unavailable", JAQException.ERROR_CRYPTO_UNAVAILABLE, e);
        }
    }
}
