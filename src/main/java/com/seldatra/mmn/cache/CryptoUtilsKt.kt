/*
 * Encrypts and decrypts strings with AES keyed directly by a password's bytes, carrying the
 * ciphertext as no-wrap Base64 text, and copies strings to the system clipboard. Both cipher
 * functions return their input unchanged on any failure, so a failed call looks the same as a
 * successful one by type.
 */
@file:JvmName("CryptoUtilsKt")
package com.seldatra.mmn.cache

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Base64 as Base64Codec
import me.belrora.yoc.app.model.Application
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

private fun ByteArray.base64Encode(): ByteArray = Base64Codec.encode(this, Base64Codec.NO_WRAP)

private fun ByteArray.base64Decode(): ByteArray = Base64Codec.decode(this, Base64Codec.NO_WRAP)

/**
 * The password's bytes must be 16, 24 or 32 long to form an AES key. For example, a 10-character
 * ASCII password fails at init, and the plaintext itself is returned.
 */
fun String.simpleAESEncrypt(password: String) = runCatching {
    val secretKey = SecretKeySpec(password.toByteArray(), "AES")
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.ENCRYPT_MODE, secretKey)
    val cipherText = cipher.doFinal(this.toByteArray()).base64Encode()
    String(cipherText)
}.getOrElse { this }

fun String.simpleAESDecrypt(password: String) = runCatching {
    val secretKey = SecretKeySpec(password.toByteArray(), "AES")
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, secretKey)
    // The input is Base64-decoded before decryption, reversing the encryption steps. Malformed
    // Base64 or a wrong key throws, and the input string comes back.
    val plainText = cipher.doFinal(this.toByteArray().base64Decode())
    String(plainText)
}.getOrElse { this }

fun String.toClipboard() {
    val clipboard =
        Application.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip label is empty, so only the text is placed on the clipboard.
    val clip = ClipData.newPlainText("", this)
    clipboard.setPrimaryClip(clip)
}
