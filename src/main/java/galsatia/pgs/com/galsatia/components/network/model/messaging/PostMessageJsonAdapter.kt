/*
 * Reads and writes PostMessage as a JSON object with "content" and "sent_at" strings, both read
 * through one shared String adapter. A missing or null content fails, and so does a null sent_at.
 * An absent sent_at is filled by the data class default, the current time. Writing always emits
 * both fields.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.DEFAULT_CONSTRUCTOR_MARKER
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull
import java.lang.reflect.Constructor

class PostMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostMessage>() {
    /**
     * Index 0 maps to text and index 1 to sentAt in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content", "sent_at")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "text")

    /**
     * Holds the defaults constructor after its first lookup so later reads skip the reflection;
     * volatile for visibility across threads.
     */
    @Volatile
    private var constructorRef: Constructor<PostMessage>? = null

    override fun fromJson(reader: JsonReader): PostMessage {
        var text: String? = null
        var sentAt: String? = null
        // Bit 1 (value 2) stands for sentAt and stays set until a non-null sent_at is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> text = stringAdapter.fromJson(reader) ?: throw unexpectedNull("text",
                        "content", reader)
                1 -> {
                    sentAt = stringAdapter.fromJson(reader) ?: throw unexpectedNull("sentAt",
                            "sent_at", reader)
                    mask0 = mask0 and -3
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 and -3 gives -3, so this branch means sent_at was read and sentAt is non-null, which
        // makes the cast hold.
        if (mask0 == -3) {
            // All parameters with defaults are set, invoke the constructor directly
            return PostMessage(
                    text = text ?: throw missingProperty("text", "content", reader),
                    sentAt = sentAt as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (lazily looked up)
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    PostMessage::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, Int::class.javaPrimitiveType,
                            DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            // With mask0 still -1, the defaults constructor ignores the null sentAt passed here
            // and computes the default timestamp instead.
            return localConstructor.newInstance(
                    text ?: throw missingProperty("text", "content", reader),
                    sentAt,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PostMessage?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        stringAdapter.toJson(writer, value.text)
        writer.name("sent_at")
        stringAdapter.toJson(writer, value.sentAt)
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("PostMessage").append(')')
    }
}
