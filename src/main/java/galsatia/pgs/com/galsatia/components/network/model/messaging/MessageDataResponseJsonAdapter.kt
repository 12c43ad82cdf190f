/*
 * Moshi adapter that reads and writes MessageDataResponse as a JSON object whose only known key is
 * url. fromJson walks the object once, matching each name against options and handing the value to
 * a nullable String adapter, and toJson writes the same single key back.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MessageDataResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MessageDataResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "url")

    override fun fromJson(reader: JsonReader): MessageDataResponse {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> url = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName returns -1 for any name other than url. Skipping both the name
                    // and its value leaves the reader at the next key. A repeated url overwrites
                    // the earlier value, and an absent url leaves it null.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MessageDataResponse(
                url = url)
    }

    override fun toJson(writer: JsonWriter, value: MessageDataResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    /**
     * The capacity 41 is the output length: 21 + 19 + 1 characters.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("MessageDataResponse")
                .append(')')
    }
}
