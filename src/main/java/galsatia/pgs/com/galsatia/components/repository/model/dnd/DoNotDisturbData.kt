/*
 * Holds one do-not-disturb request as a Room entity in the donotdisturbs table, keyed by
 * itineraryId, and makes it Parcelable so it can be passed between Android components.
 * writeToParcel and the nested creator must handle the seven fields in the same order and with the
 * same types, or the fields read back would be shifted.
 */
package galsatia.pgs.com.galsatia.components.repository.model.dnd

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "donotdisturbs")
data class DoNotDisturbData(val requestedAt: Long,
                            val time: Int = 0,
                            val bookingName: String,
                            val roomNumber: String? = "",
                            val deviceToken: String = "",
                            var validUntil: Long = -1,
                            @PrimaryKey var itineraryId: Long = -1): Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(requestedAt)
        out.writeInt(time)
        out.writeString(bookingName)
        out.writeString(roomNumber)
        out.writeString(deviceToken)
        out.writeLong(validUntil)
        out.writeLong(itineraryId)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DoNotDisturbData> = DoNotDisturbDataCreator()

        private class DoNotDisturbDataCreator : Parcelable.Creator<DoNotDisturbData> {
            override fun createFromParcel(parcel: Parcel): DoNotDisturbData {
                // The two !! reads rely on bookingName and deviceToken being non-null when
                // written, which their types ensure, while roomNumber is declared nullable and is
                // read back as written.
                return DoNotDisturbData(parcel.readLong(), parcel.readInt(), parcel.readString()!!,
                        parcel.readString(), parcel.readString()!!, parcel.readLong(), parcel.readLong())
            }

            override fun newArray(size: Int): Array<DoNotDisturbData?> {
                return arrayOfNulls(size)
            }

        }
    }
}
