package com.seldatra.mmn.cache;

import android.content.Context;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityCipher;
import com.alibaba.wireless.security.jaq.SecurityStorage;

import kotlin.jvm.internal.Intrinsics;
import me.belrora.yoc.app.ui.ContextKit;
import me.belrora.yoc.support.preferences.AppPreferences;

import org.jetbrains.annotations.NotNull;

public final class CipherStorageKt {
    @NotNull
    public static final String cipherTag(@NotNull SecurityCipher $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        return "SecurityCipher";
    }

    @NotNull
    public static final String encryptStringIf(@NotNull SecurityCipher $receiver, @NotNull String value, @NotNull String key, boolean encrypt) {
        try {
            Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
            Intrinsics.checkParameterIsNotNull(value, "value");
            Intrinsics.checkParameterIsNotNull(key, "key");
            String result = value;
            if (((CharSequence) value).length() == 0) {
                result = "";
            } else if (encrypt) {
                String encryptString = $receiver.encryptString(value, key);
                Intrinsics.checkExpressionValueIsNotNull(encryptString, "encryptString(value, key)");
                result = encryptString;
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @NotNull
    public static final String decryptStringIf(@NotNull SecurityCipher $receiver, @NotNull String value, @NotNull String key, boolean decrypt) {
        try {
            Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
            Intrinsics.checkParameterIsNotNull(value, "value");
            Intrinsics.checkParameterIsNotNull(key, "key");
            String result = value;
            if (((CharSequence) value).length() == 0) {
                result = "";
            } else if (decrypt) {
                String decryptString = $receiver.decryptString(value, key);
                Intrinsics.checkExpressionValueIsNotNull(decryptString, "decryptString(value, key)");
                result = decryptString;
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @NotNull
    public static final byte[] encryptBytesIf(@NotNull SecurityCipher $receiver, @NotNull byte[] value, @NotNull String key, boolean encrypt) throws JAQException {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(value, "value");
        Intrinsics.checkParameterIsNotNull(key, "key");
        byte[] result = value;
        if (encrypt) {
            byte[] encryptBinary = $receiver.encryptBinary(value, key);
            Intrinsics.checkExpressionValueIsNotNull(encryptBinary, "encryptBinary(value, key)");
            result = encryptBinary;
        }
        return result;
    }

    @NotNull
    public static final byte[] decryptBytesIf(@NotNull SecurityCipher $receiver, @NotNull byte[] value, @NotNull String key, boolean decrypt) throws JAQException {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(value, "value");
        Intrinsics.checkParameterIsNotNull(key, "key");
        byte[] result = value;
        if (decrypt) {
            byte[] decryptBinary = $receiver.decryptBinary(value, key);
            Intrinsics.checkExpressionValueIsNotNull(decryptBinary, "decryptBinary(value, key)");
            result = decryptBinary;
        }
        return result;
    }

    @NotNull
    public static final Context getContext(@NotNull SecurityStorage $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        return (Context) ContextKit.INSTANCE.getApplication();
    }

    @NotNull
    public static final String storageTag(@NotNull SecurityStorage $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        return "SecurityStorage";
    }

    public static final void putString(@NotNull SecurityStorage $receiver, @NotNull String key, @NotNull String value, boolean encrypt) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        AppPreferences preferences = new AppPreferences((Context) ContextKit.INSTANCE.getApplication());
        if (!encrypt) {
            preferences.putString2(key, value);
            return;
        }
        StorageCrypto storageCrypto = StorageCrypto.INSTANCE;
        preferences.putString2(storageCrypto.encrypt(key, getContext($receiver)), storageCrypto.encrypt(value, getContext($receiver)));
    }

    @NotNull
    public static final String getString(@NotNull SecurityStorage $receiver, @NotNull String key, boolean encrypt) {
        String string;
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(key, "key");
        AppPreferences preferences = new AppPreferences((Context) ContextKit.INSTANCE.getApplication());
        if (!encrypt) {
            string = preferences.getString3(key);
            Intrinsics.checkExpressionValueIsNotNull(string, "preferences.getString(key)");
        } else {
            StorageCrypto storageCrypto = StorageCrypto.INSTANCE;
            String storedValue = preferences.getString3(storageCrypto.encrypt(key, getContext($receiver)));
            Intrinsics.checkExpressionValueIsNotNull(storedValue, "preferences.getString(enKey)");
            string = storageCrypto.decrypt(storedValue, getContext($receiver));
        }
        return string;
    }

    public static final void removeString(@NotNull SecurityStorage $receiver, @NotNull String key, boolean encrypt) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(key, "key");
        AppPreferences preferences = new AppPreferences((Context) ContextKit.INSTANCE.getApplication());
        StorageCrypto storageCrypto = StorageCrypto.INSTANCE;
        if (!encrypt) {
            preferences.remove2(key);
        } else {
            preferences.remove2(storageCrypto.encrypt(key, getContext($receiver)));
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
