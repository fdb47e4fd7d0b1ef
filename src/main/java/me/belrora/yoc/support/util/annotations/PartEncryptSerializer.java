/*
 * Jackson serializer that writes a value as the StorageCrypto ciphertext of its String.valueOf
 * text. It uses the application context from ContextKit.
 */
package me.belrora.yoc.support.util.annotations;

import android.content.Context;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.seldatra.mmn.cache.StorageCrypto;

import java.io.IOException;

import me.belrora.yoc.app.ui.ContextKit;

/**
 * Writes an {@link Encrypt} field as its StorageCrypto ciphertext; {@link PartDecryptDeserializer}
 * reads it back.
 */
public final class PartEncryptSerializer extends JsonSerializer<Object> {
    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // Numbers and booleans also come out as encrypted JSON strings, so the reading side always
        // gets text.
        gen.writeString(StorageCrypto.INSTANCE.encrypt(String.valueOf(value), (Context) ContextKit.INSTANCE.getApplication()));
    }
}
