/*
 * Holds the state of one download of a given type, with a single progress integer whose ranges
 * stand for each state. It writes itself to a Parcel and, through its Gson names, to JSON. Two
 * tasks are equal when their types match, which is what lets the itinerary list find and replace a
 * task by type.
 */
package galsatia.pgs.com.galsatia.components.taskmanager.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DownloadTask(@field:SerializedName("type") val type: String) : Parcelable, Serializable {

    /**
     * Not written to the parcel, so it is lost when the task is parceled.
     */
    var error: Throwable? = null

    // Running only while strictly between 0 and 100
    @SerializedName("progress")
    var progress = -1
        set(value) {
            field = value
            // Recomputed from the new value on every set; progress 0 counts as in progress but not
            // as running.
            this.isRunning = this.progress in 1..99
        }

    /**
     * Also settable directly, so it can differ from what progress implies, as after reading a
     * parcel.
     */
    @SerializedName("mIsRunning")
    var isRunning: Boolean = false

    @SerializedName("waitingForFirstRun")
    var isWaitingForFirstRun: Boolean = false

    @SerializedName("downloadCompletedAtLeastOnce")
    var isDownloadCompletedAtLeastOnce: Boolean = false

    /**
     * -2, -3 (paused) and -4 (cancelled) all count as failed; -1 means not started and 100 means
     * complete.
     */
    val isFailed: Boolean
        get() = progress == -2 || progress == -3 || progress == -4

    val isNotStarted: Boolean
        get() = progress == -1

    val isCancelled: Boolean
        get() = progress == -4

    val isPaused: Boolean
        get() = progress == -3

    val isComplete: Boolean
        get() = progress == 100

    val isInProgress: Boolean
        get() = progress in 0..99

    /**
     * Reads fields in the same order writeToParcel writes them, and a null type becomes "unknown".
     * Setting progress sets isRunning, which the next line then overwrites with the parceled
     * value.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "unknown") {
        progress = parcel.readInt()
        isRunning = parcel.readByte() != 0.toByte()
        isWaitingForFirstRun = parcel.readByte() != 0.toByte()
        isDownloadCompletedAtLeastOnce = parcel.readByte() != 0.toByte()
    }

    /**
     * Only type decides equality, so two tasks of one type with different progress are equal;
     * hashCode also uses only type, keeping the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other is DownloadTask) {
            return other.type == type
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        val result = type.hashCode()
        return result
    }

    override fun toString(): String {
        return "DownloadTask{" +
                "type='" + type + '\''.toString() +
                ", progress=" + progress +
                ", mIsRunning=" + isRunning +
                ", waitingForFirstRun=" + isWaitingForFirstRun +
                ", isDownloadCompletedAtLeastOnce=" + isDownloadCompletedAtLeastOnce +
                '}'.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeInt(progress)
        parcel.writeByte(if (isRunning) 1 else 0)
        parcel.writeByte(if (isWaitingForFirstRun) 1 else 0)
        parcel.writeByte(if (isDownloadCompletedAtLeastOnce) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadTask> = object : Parcelable.Creator<DownloadTask> {
            override fun createFromParcel(parcel: Parcel): DownloadTask {
                return DownloadTask(parcel)
            }

            override fun newArray(size: Int): Array<DownloadTask?> {
                return arrayOfNulls(size)
            }
        }

        fun create(type: String): DownloadTask {
            return DownloadTask(type)
        }
    }
}
