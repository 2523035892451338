/*
 * A Retrofit converter factory that gets a Gson TypeAdapter from the JsonCodec for each declared
 * type. On requests it writes the value into an in-memory buffer as UTF-8 JSON. On responses it
 * reads the body's character stream and accepts exactly one JSON value.
 */
package converter

import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import json.JsonCodec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converts @Body parameters to JSON and response bodies (the envelope's "data", see
 * ResponseInterceptor) from JSON with the codec's Gson.
 */
class JsonConverterFactory private constructor(private val codec: JsonCodec) : Converter.Factory() {

    companion object {
        /**
         * The charset in this header matches the UTF-8 writer that RequestConverter uses.
         */
        private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()

        @JvmStatic
        fun create(codec: JsonCodec): JsonConverterFactory = JsonConverterFactory(codec)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // Returns a converter for every type. Retrofit uses the first factory that answers, so any
        // factory registered after this one is never asked.
        return ResponseConverter(codec, codec.adapter(type))
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        // The cast lets RequestConverter take any value. It holds because Retrofit passes only
        // values of the parameter type the adapter was made for.
        @Suppress("UNCHECKED_CAST")
        return RequestConverter(codec, codec.adapter(type) as TypeAdapter<Any?>)
    }

    private class RequestConverter(
        private val codec: JsonCodec,
        private val adapter: TypeAdapter<Any?>
    ) : Converter<Any?, RequestBody> {
        override fun convert(value: Any?): RequestBody {
            val buffer = Buffer()
            val writer = OutputStreamWriter(buffer.outputStream(), Charsets.UTF_8)
            val jsonWriter = codec.gson.newJsonWriter(writer)
            adapter.write(jsonWriter, value)
            // Closing the JSON writer flushes the OutputStreamWriter into the buffer. Reading the
            // buffer before this would give an incomplete body.
            jsonWriter.close()
            return buffer.readByteString().toRequestBody(MEDIA_TYPE)
        }
    }

    private class ResponseConverter<T>(
        private val codec: JsonCodec,
        private val adapter: TypeAdapter<T>
    ) : Converter<ResponseBody, T> {
        /**
         * The result is nullable because the adapter returns null when the body is the JSON
         * literal null.
         */
        override fun convert(value: ResponseBody): T? {
            // use closes the response body whether parsing succeeds or throws.
            value.use {
                val jsonReader = codec.gson.newJsonReader(it.charStream())
                val result = adapter.read(jsonReader)
                // Trailing content after the value, such as a second object, fails the conversion
                // instead of being ignored.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                return result
            }
        }
    }
}
