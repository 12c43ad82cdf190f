/*
 * Moshi adapter for MessagesResponse, an object whose only known key is messages. The list goes
 * through an adapter that Moshi builds for List<MessageResponse>, and that adapter passes each
 * element to the MessageResponse adapter. One bad entry therefore fails the whole read.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.`internal`.Util

class MessagesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MessagesResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("messages")

    private val listOfMessageResponseAdapter: JsonAdapter<List<MessageResponse>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MessageResponse::class.java),
        emptySet(), "messages")

    override fun fromJson(reader: JsonReader): MessagesResponse {
        var messages: List<MessageResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    messages = listOfMessageResponseAdapter.fromJson(reader)
                    // A messages value of null throws here, while a missing key reaches
                    // missingProperty after endObject. An empty array is accepted as an empty
                    // list.
                    if (messages == null) {
                        throw Util.unexpectedNull("messages", "messages", reader)
                    }
                }
                -1 -> {
                    // Unknown keys are skipped with their values, and a repeated messages key
                    // keeps the last list.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MessagesResponse(
            messages = messages ?: throw Util.missingProperty("messages", "messages", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MessagesResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("messages")
        listOfMessageResponseAdapter.toJson(writer, value.messages)
        writer.endObject()
    }

    /**
     * 38 = 21 + 16 + 1 characters.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("MessagesResponse")
                .append(')')
    }
}
