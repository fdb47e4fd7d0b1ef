package me.belrora.yoc.support.util.annotations;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.seldatra.mmn.cache.StorageCrypto;

import d.Metadata;
import d.g.b.Intrinsics;

import java.io.IOException;

import me.belrora.yoc.app.ui.ContextKit;

import org.a.a.NotNull;
import org.a.a.Nullable;

@Metadata(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0$\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0003J\u000e\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a\u00020\u0007J\u001a\u0010\b\u001a\u00020\u00022\u0006\u0010\u0006\u001a\u00020\u00072\b\u0010\t\u001a\u0004\u0018\u00010\nH\u0016\u00a8\u0006\u000b", e = {"Lme/belrora/yoc/support/util/annotations/PartDecryptDeserializer;",
        "Lcom/fasterxml/jackson/databind/JsonDeserializer;", "", "()V", "decryption", "", "p",
        "Lcom/fasterxml/jackson/core/JsonParser;", "deserialize", "ctxt",
        "Lcom/fasterxml/jackson/databind/DeserializationContext;", "app-compileProdEncryptedReleaseKotlin"})
public final class PartDecryptDeserializer extends JsonDeserializer<Object> {
    @Override
    @NotNull public Object deserialize(@NotNull JsonParser p, @Nullable DeserializationContext ctxt) throws IOException {
        Intrinsics.f(p, "p");

        return decryption(p);
    }

    @NotNull public final String decryption(@NotNull JsonParser p) throws IOException {
        Intrinsics.f(p, "p");

        return StorageCrypto.INSTANCE.decrypt(p.getValueAsString(), (Context) ContextKit.INSTANCE.getApplication());
    }
}
