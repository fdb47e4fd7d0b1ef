/*
 * Jackson deserializer paired with @Encrypt that reads the current token as text and returns what
 * StorageCrypto decrypts from it. The DeserializationContext is not consulted; only the parser and
 * an Android Context are used.
 */
package me.belrora.yoc.support.util.annotations;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.seldatra.mmn.cache.StorageCrypto;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import me.belrora.yoc.app.ui.ContextKit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PartDecryptDeserializer extends JsonDeserializer<Object> {
    @Override
    @NotNull public Object deserialize(@NotNull JsonParser p, @Nullable DeserializationContext ctxt) throws IOException {
        Intrinsics.checkParameterIsNotNull(p, "p");

        return decryption(p);
    }

    @NotNull public final String decryption(@NotNull JsonParser p) throws IOException {
        Intrinsics.checkParameterIsNotNull(p, "p");

        // StorageCrypto's decrypt takes both the raw field text and an Android Context, and the
        // Context here is the application object held by ContextKit.
        return StorageCrypto.INSTANCE.decrypt(p.getValueAsString(), (Context) ContextKit.INSTANCE.getApplication());
    }
}
