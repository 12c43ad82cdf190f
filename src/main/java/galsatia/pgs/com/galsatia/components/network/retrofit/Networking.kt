/*
 * Groups shared networking constants with two Gson adapters. One turns byte arrays into Base64
 * strings and back; the other reads longs leniently, turning nulls and unparsable text into null.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import android.util.Base64

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException
import java.lang.reflect.Type

class Networking {

    companion object {
        val networkingClass: Class<Networking> = Networking::class.java

        /**
         * LoginApi uses this as its default device value.
         */
        const val DEVICE_NAME = "android"
    }

    class ByteArrayToBase64Serializer : JsonDeserializer<ByteArray>, JsonSerializer<ByteArray> {
        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ByteArray {
            // NO_WRAP on both sides keeps the text on one line, so the bytes 01 02 03 become AQID.
            return Base64.decode(json.asString, Base64.NO_WRAP)
        }

        override fun serialize(src: ByteArray, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            return JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP))
        }
    }

    class LongTypeAdapter : TypeAdapter<Long>() {
        @Throws(IOException::class)
        override fun read(reader: JsonReader): Long? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }

            // nextString accepts a JSON number as well as a string, so 42 and "42" both give 42L,
            // while "12.5" or a value past the Long range throws and is mapped to null.
            val value = reader.nextString()
            return try {
                value.toLong()
            } catch (ignored: NumberFormatException) {
                null
            }

        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: Long?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            // The value is written as a JSON number even if it was read from a quoted string.
            writer.value(value)
        }
    }
}
