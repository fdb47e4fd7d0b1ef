package com.seldatra.mmn.cache;

import android.content.Context;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityCipher;
import com.alibaba.wireless.security.jaq.SecurityStorage;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import me.belrora.yoc.app.ui.ContextKit;
import me.belrora.yoc.support.preferences.AppPreferences;

import org.jetbrains.annotations.NotNull;

@Metadata(k = 2, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\u00006\n\0\n\u0002\u0010\u000e\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0012\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0005\n\u0002\u0010\u0002\n\u0002\b\u0002\u001a\"\u0010\u000b\u001a\u00020\f*\u00020\u00022\u0006\u0010\r\u001a\u00020\f2\u0006\u0010\u000e\u001a\u00020\u00012\u0006\u0010\u000f\u001a\u00020\u0010\u001a\"\u0010\u0011\u001a\u00020\u0001*\u00020\u00022\u0006\u0010\r\u001a\u00020\u00012\u0006\u0010\u000e\u001a\u00020\u00012\u0006\u0010\u000f\u001a\u00020\u0010\u001a\"\u0010\u0012\u001a\u00020\f*\u00020\u00022\u0006\u0010\r\u001a\u00020\f2\u0006\u0010\u000e\u001a\u00020\u00012\u0006\u0010\u000f\u001a\u00020\u0010\u001a\"\u0010\u0013\u001a\u00020\u0001*\u00020\u00022\u0006\u0010\r\u001a\u00020\u00012\u0006\u0010\u000e\u001a\u00020\u00012\u0006\u0010\u000f\u001a\u00020\u0010\u001a\u001a\u0010\u0014\u001a\u00020\u0001*\u00020\u00052\u0006\u0010\u000e\u001a\u00020\u00012\u0006\u0010\u000f\u001a\u00020\u0010\u001a\"\u0010\u0015\u001a\u00020\u0016*\u00020\u00052\u0006\u0010\u000e\u001a\u00020\u00012\u0006\u0010\r\u001a\u00020\u00012\u0006\u0010\u000f\u001a\u00020\u0010\u001a\u001a\u0010\u0017\u001a\u00020\u0016*\u00020\u00052\u0006\u0010\u000e\u001a\u00020\u00012\u0006\u0010\u000f\u001a\u00020\u0010\"\u0015\u0010\0\u001a\u00020\u0001*\u00020\u00028F\u00a2\u0006\u0006\u001a\u0004\b\u0003\u0010\u0004\"\u0015\u0010\0\u001a\u00020\u0001*\u00020\u00058F\u00a2\u0006\u0006\u001a\u0004\b\u0003\u0010\u0006\"\u0015\u0010\u0007\u001a\u00020\b*\u00020\u00058F\u00a2\u0006\u0006\u001a\u0004\b\t\u0010\n\u00a8\u0006\u0018", d2 = {"TAG", "", "Lcom/alibaba/wireless/security/jaq/SecurityCipher;", "getTAG", "(Lcom/alibaba/wireless/security/jaq/SecurityCipher;)Ljava/lang/String;", "Lcom/alibaba/wireless/security/jaq/SecurityStorage;", "(Lcom/alibaba/wireless/security/jaq/SecurityStorage;)Ljava/lang/String;", "context", "Landroid/content/Context;", "getContext", "(Lcom/alibaba/wireless/security/jaq/SecurityStorage;)Landroid/content/Context;", "decryptBinary", "", "value", "key", "encrypt", "", "decryptString", "encryptBinary", "encryptString", "getString", "putString", "", "removeString", "app-compileProdEncryptedReleaseKotlin"})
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
            preferences.putString(key, value);
            return;
        }
        StorageCrypto storageCrypto = StorageCrypto.INSTANCE;
        preferences.putString(storageCrypto.encrypt(key, getContext($receiver)), storageCrypto.encrypt(value, getContext($receiver)));
    }

    @NotNull
    public static final String getString(@NotNull SecurityStorage $receiver, @NotNull String key, boolean encrypt) {
        String string;
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(key, "key");
        AppPreferences preferences = new AppPreferences((Context) ContextKit.INSTANCE.getApplication());
        if (!encrypt) {
            string = preferences.getString(key);
            Intrinsics.checkExpressionValueIsNotNull(string, "preferences.getString(key)");
        } else {
            StorageCrypto storageCrypto = StorageCrypto.INSTANCE;
            String storedValue = preferences.getString(storageCrypto.encrypt(key, getContext($receiver)));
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
            preferences.remove(key);
        } else {
            preferences.remove(storageCrypto.encrypt(key, getContext($receiver)));
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
