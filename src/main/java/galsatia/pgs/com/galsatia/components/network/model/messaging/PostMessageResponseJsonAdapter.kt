/*
 * Reads and writes PostMessageResponse as a JSON object keyed "received", "message_entry_id" and
 * "notification_entry_ids". The first two are required and non-null. The third is a nullable list
 * of strings. No parameter has a default, so the object is built with the plain constructor and no
 * bit mask.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

class PostMessageResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostMessageResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("received",
            "message_entry_id", "notification_entry_ids")
    /**
     * Built for the primitive long type, matching the non-null Long field.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "timestamp")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
                    emptySet(), "notificationIds")

    override fun fromJson(reader: JsonReader): PostMessageResponse {
        // Kept nullable so that an absent key can be detected after the loop and reported by
        // missingProperty.
        var timestamp: Long? = null
        var id: String? = null
        var notificationIds: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> timestamp = longAdapter.fromJson(reader) ?: throw unexpectedNull("timestamp", "received", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id",
                        "message_entry_id", reader)
                // An absent key and an explicit null both leave notificationIds null.
                2 -> notificationIds = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"received": 5} passes the timestamp check and then fails because
        // message_entry_id was never read.
        return PostMessageResponse(
                timestamp = timestamp ?: throw missingProperty("timestamp", "received", reader),
                id = id ?: throw missingProperty("id", "message_entry_id", reader),
                notificationIds = notificationIds
        )
    }

    override fun toJson(writer: JsonWriter, value: PostMessageResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("received")
        longAdapter.toJson(writer, value.timestamp)
        writer.name("message_entry_id")
        stringAdapter.toJson(writer, value.id)
        writer.name("notification_entry_ids")
        // A null list goes to the writer as null, so whether it appears depends on the writer's
        // serializeNulls setting.
        nullableListOfStringAdapter.toJson(writer, value.notificationIds)
        writer.endObject()
    }

    /**
     * The capacity of 41 is 21 prefix characters plus 19 for the class name plus the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("PostMessageResponse").append(')')
    }
}
