package com.seldatra.mmn.cloudstorage.service.googledrive

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.InputStream
import java.lang.reflect.Type

/**
 * Hands a response body over as its InputStream (for @Streaming downloads); the reader closes it.
 */
object StreamConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        return if (type == InputStream::class.java) Converter<ResponseBody, InputStream> { it.byteStream() } else null
    }
}
