/*
 * Converts NotificationData to and from a JSON object holding a single "url" string. The String
 * adapter from Moshi reads and writes the value itself. Reading needs a non-null "url", and
 * writing always emits it.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

class NotificationDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationData>() {
    /**
     * selectName returns an index into this list, so 0 means "url" and -1 means any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "url")

    override fun fromJson(reader: JsonReader): NotificationData {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for url fails here at once; if the key appears twice, the last
                    // value wins.
                    url = stringAdapter.fromJson(reader) ?: throw unexpectedNull("url", "url",
                            reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object with no url key, such as {}, arrives here with url still null and fails as a
        // missing property.
        return NotificationData(
                url = url ?: throw missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NotificationData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    /**
     * The capacity of 38 is the exact length: 21 characters of prefix, 16 of class name and 1
     * closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("NotificationData").append(')')
    }
}
