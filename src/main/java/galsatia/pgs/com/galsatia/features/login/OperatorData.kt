/*
 * Carries a login operator's code, type, optional default passcode and auto-login flag across
 * Android components as a Parcelable. writeToParcel and CREATOR must keep the same field order:
 * code, type name, passcode, flag.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Parcel
import android.os.Parcelable

data class OperatorData(
    val code: String,
    val type: OperatorType,
    val defaultPasscode: String?,
    val autoLogin: Boolean,
) : Parcelable {

    val isAutoLogin: Boolean get() = autoLogin

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeString(code)
        // The enum goes in by name; createFromParcel turns it back with valueOf, which throws for
        // a name that OperatorType lacks.
        dest.writeString(type.name)
        dest.writeString(defaultPasscode)
        // The boolean is stored as 1 or 0, and read back as true for any non-zero int.
        dest.writeInt(if (autoLogin) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OperatorData> = object : Parcelable.Creator<OperatorData> {
            override fun createFromParcel(parcel: Parcel): OperatorData {
                return OperatorData(
                    code = parcel.readString()!!,
                    type = OperatorType.valueOf(parcel.readString()!!),
                    defaultPasscode = parcel.readString(),
                    autoLogin = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<OperatorData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
