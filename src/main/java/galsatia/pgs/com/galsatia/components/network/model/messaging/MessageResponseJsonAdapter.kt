/*
 * Moshi adapter that turns a JSON chat entry into MessageResponse and back. fromJson reads the
 * keys in any order into locals and rejects JSON nulls for the required strings. It records in a
 * bit mask which of the two defaulted keys appeared, and that mask decides which constructor
 * builds the result. toJson always writes all six keys in the order of options.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import com.squareup.moshi.`internal`.Util

class MessageResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MessageResponse>() {
    @Volatile
    private var constructorRef: Constructor<MessageResponse>? = null

    /**
     * Indices 0 to 5 returned by selectName follow this order and match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("entry_id",
        "received_at", "type", "message", "notification_type", "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "backendId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "notificationType")

    private val nullableMessageDataResponseAdapter: JsonAdapter<MessageDataResponse?> =
        moshi.adapter(MessageDataResponse::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): MessageResponse {
        var backendId: String? = null
        var receivedAt: String? = null
        var type: String? = null
        var message: String? = null
        var notificationType: String? = null
        var data: MessageDataResponse? = null
        // Bits cleared here mark optional parameters that were present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    backendId = stringAdapter.fromJson(reader)
                    // A JSON null for a required key fails at once, naming both the property and
                    // the key. An absent key is caught only after endObject, by missingProperty.
                    if (backendId == null) {
                        throw Util.unexpectedNull("backendId", "entry_id", reader)
                    }
                }
                1 -> {
                    receivedAt = stringAdapter.fromJson(reader)
                    if (receivedAt == null) {
                        throw Util.unexpectedNull("receivedAt", "received_at", reader)
                    }
                }
                2 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                3 -> {
                    message = stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw Util.unexpectedNull("message", "message", reader)
                    }
                }
                4 -> {
                    notificationType = nullableStringAdapter.fromJson(reader)
                    // Bit 4 is cleared whenever the key appears, even with a null value, so the
                    // read value is used instead of the default.
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    data = nullableMessageDataResponseAdapter.fromJson(reader)
                    // Bit 5 matches data's position as the sixth constructor parameter.
                    mask0 = mask0 and 0x20.inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0x30.inv() is -1 with bits 4 and 5 cleared, so both optional keys were seen. If only
        // notification_type is present, mask0 is 0x10.inv() = -17, this test fails, and data takes
        // its default.
        if (mask0 == 0x30.inv()) {
            // All parameters with defaults were read, so the constructor can be called directly
            return MessageResponse(
                backendId = backendId ?: throw Util.missingProperty("backendId", "entry_id", reader),
                receivedAt = receivedAt ?: throw Util.missingProperty("receivedAt", "received_at",
                    reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                notificationType = notificationType,
                data = data
            )
        }
        // Otherwise use the synthetic constructor so missing parameters get their defaults
        val localConstructor: Constructor<MessageResponse> = this.constructorRef
            ?: MessageResponse::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                MessageDataResponse::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // Bits still set in mask0 tell Kotlin's defaults constructor which parameters get their
        // defaults. The trailing null fills the DefaultConstructorMarker slot. Required values are
        // checked first, so a missing entry_id throws before any instance is built.
        return localConstructor.newInstance(
            backendId ?: throw Util.missingProperty("backendId", "entry_id", reader),
            receivedAt ?: throw Util.missingProperty("receivedAt", "received_at", reader),
            type ?: throw Util.missingProperty("type", "type", reader),
            message ?: throw Util.missingProperty("message", "message", reader),
            notificationType,
            data,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: MessageResponse?) {
        // Callers must wrap this adapter with nullSafe() to write a null MessageResponse.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("entry_id")
        stringAdapter.toJson(writer, value.backendId)
        writer.name("received_at")
        stringAdapter.toJson(writer, value.receivedAt)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("notification_type")
        nullableStringAdapter.toJson(writer, value.notificationType)
        writer.name("data")
        nullableMessageDataResponseAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    /**
     * 37 = 21 + 15 + 1 characters.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("MessageResponse")
                .append(')')
    }
}
