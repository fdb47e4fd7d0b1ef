package com.seldatra.mmn.cache

import android.content.Context
import com.alibaba.wireless.security.jaq.SecurityCipher
import com.alibaba.wireless.security.jaq.SecurityStorage
import me.belrora.yoc.app.ui.ContextKit

/**
 * Encryption of stored strings through JAQ: [encrypt]/[decrypt] with a context turn one string into
 * ciphertext and back (string resources read through ContextKit, @Encrypt fields); [encrypt] with a
 * key and a value, [decrypt] and [delete] with a key keep a value in the app preferences, key and
 * value both encrypted (see CipherStorageKt).
 */
object StorageCrypto {
    private const val CIPHER_KEY = "me.belrora.yoc.storage"

    fun encrypt(value: String, context: Context): String =
            CipherStorageKt.encryptStringIf(SecurityCipher(context), value, CIPHER_KEY, true)

    fun decrypt(value: String, context: Context): String =
            CipherStorageKt.decryptStringIf(SecurityCipher(context), value, CIPHER_KEY, true)

    fun encrypt(key: String, value: String) =
            CipherStorageKt.putString(storage(), key, value, true)

    fun decrypt(key: String): String = CipherStorageKt.getString(storage(), key, true)

    fun delete(key: String) = CipherStorageKt.removeString(storage(), key, true)

    private fun storage() = SecurityStorage(ContextKit.INSTANCE.application)
}
