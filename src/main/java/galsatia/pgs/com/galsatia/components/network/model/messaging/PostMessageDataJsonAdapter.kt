/*
 * Reads and writes PostMessageData as a JSON object with a required "message" object and optional
 * "profile" and "notifications" fields, each handed to its own nested adapter. While reading, a
 * bit mask records which optional keys appeared. When both did, the data class is built directly.
 * Otherwise a reflective constructor fills the unread ones with their declared defaults. Writing
 * always emits all three names in a fixed order.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util.DEFAULT_CONSTRUCTOR_MARKER
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull
import java.lang.reflect.Constructor

class PostMessageDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostMessageData>() {
    /**
     * The index order here must match the when branches in fromJson: 0 message, 1 profile, 2
     * notifications.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message", "profile",
            "notifications")
    private val postMessageAdapter: JsonAdapter<PostMessage> = moshi.adapter(PostMessage::class.java,
            emptySet(), "postMessage")
    private val nullableProfileAdapter: JsonAdapter<Profile?> = moshi.adapter(Profile::class.java,
            emptySet(), "profile")
    private val nullableListOfPostNotificationAdapter:
            JsonAdapter<List<PostNotification>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PostNotification::class.java), emptySet(), "notifications")

    /**
     * Caches the reflective defaults constructor after its first lookup; volatile so that a value
     * stored by one thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<PostMessageData>? = null

    override fun fromJson(reader: JsonReader): PostMessageData {
        var postMessage: PostMessage? = null
        var profile: Profile? = null
        var notifications: List<PostNotification>? = null
        // Each set bit marks a parameter that should take its default; bit 1 (value 2) is profile
        // and bit 2 (value 4) is notifications.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> postMessage = postMessageAdapter.fromJson(reader) ?: throw unexpectedNull("postMessage", "message", reader)
                1 -> {
                    profile = nullableProfileAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null
                    // counts as supplied.
                    mask0 = mask0 and -3
                }
                2 -> {
                    notifications =
                            nullableListOfPostNotificationAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 and -3 and -5 gives -7, meaning both optional keys were read. With only profile
        // present, mask0 is -3 and the reflective path runs instead.
        if (mask0 == -7) {
            // All parameters with defaults are set, invoke the constructor directly
            return PostMessageData(
                    postMessage = postMessage ?: throw missingProperty("postMessage", "message", reader),
                    profile = profile,
                    notifications = notifications
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (lazily looked up)
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    PostMessageData::class.java.getDeclaredConstructor(PostMessage::class.java,
                            Profile::class.java, List::class.java, Int::class.javaPrimitiveType,
                            DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            // The arguments follow the defaults constructor's signature: the three values, the
            // mask naming which to replace by defaults, and a null marker. A missing message
            // throws before the constructor is invoked.
            return localConstructor.newInstance(
                    postMessage ?: throw missingProperty("postMessage", "message", reader),
                    profile,
                    notifications,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PostMessageData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        postMessageAdapter.toJson(writer, value.postMessage)
        writer.name("profile")
        // A null profile or notifications list is passed to the writer as null; whether the pair
        // shows up in the output depends on the writer's serializeNulls setting.
        nullableProfileAdapter.toJson(writer, value.profile)
        writer.name("notifications")
        nullableListOfPostNotificationAdapter.toJson(writer, value.notifications)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("PostMessageData").append(')')
    }
}
