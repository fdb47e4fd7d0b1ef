/*
 * Marker annotation for fields that Jackson should write through PartEncryptSerializer and read
 * back through PartDecryptDeserializer.
 */
package me.belrora.yoc.support.util.annotations;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@JsonSerialize(using = PartEncryptSerializer.class)
@JsonDeserialize(using = PartDecryptDeserializer.class)
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotationsInside
public @interface Encrypt {
}
