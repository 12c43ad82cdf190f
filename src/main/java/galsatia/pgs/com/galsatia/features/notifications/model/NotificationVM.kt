/*
 * Holds one notification's id, text, optional link and type so that it can be compared by value
 * and sent between Android components in a Parcel. writeToParcel writes id, content, uri and the
 * type's name in that order, and the private creator reads them back in the same order, so the two
 * methods must change together. message and notificationId simply return content and id.
 */
package galsatia.pgs.com.galsatia.features.notifications.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import galsatia.pgs.com.galsatia.model.NotificationType

class NotificationVM(
    val id: Long,
    var content: String,
    val uri: Uri?,
    val type: NotificationType
) : Parcelable {

    /** The text shown for the notification (its content). */
    val message: String get() = content

    /** The id of the stored notification. */
    val notificationId: Long get() = id

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationVM> = NotificationVMCreator()
    }

    override fun describeContents() = 0

    /**
     * Two instances are equal only when all four fields match, and content is compared by value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is NotificationVM) return false

        return id == other.id &&
                content == other.content &&
                uri == other.uri &&
                type == other.type
    }

    /**
     * Mixes the same four fields that equals compares, multiplying by 31 at each step and counting
     * a null uri as 0, so equal objects always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "NotificationVM(id=$id, content=$content, uri=$uri, type=$type)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(content)
        out.writeParcelable(uri, flags)
        // The type is stored by its enum name, and createFromParcel turns it back with valueOf,
        // which throws if no constant has that name.
        out.writeString(type.name)
    }

    private class NotificationVMCreator : Parcelable.Creator<NotificationVM> {
        /**
         * The !! on content and type throws if the parcel holds null there, which writeToParcel
         * cannot produce because both properties are non-null.
         */
        override fun createFromParcel(parcel: Parcel) = NotificationVM(
            id = parcel.readLong(),
            content = parcel.readString()!!,
            uri = parcel.readParcelable(NotificationVM::class.java.classLoader),
            type = NotificationType.valueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int): Array<NotificationVM?> = arrayOfNulls(size)
    }
}
