/*
 * Room entity for the user's per-itinerary settings and stay dates, kept in table user_data.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_data")
data class DbUserData (
        @PrimaryKey(autoGenerate = true)
        val id: Long = 0,
        @ColumnInfo
        val itineraryId: Long = 0,
        @ColumnInfo
        val isDefault: Boolean = true,
        @ColumnInfo
        @get:JvmName("isAutoLogin")
        val autoLogin: Boolean = false,
        @ColumnInfo
        @get:JvmName("isPasscodeRequested")
        val passcodeRequested: Boolean = false,
        @ColumnInfo
        val name: String? = null,
        @ColumnInfo
        val email: String? = null,
        @ColumnInfo
        val startTimestamp: Long? = null,
        @ColumnInfo
        val endTimestamp: Long? = null
) {
    /**
     * Read-only alias of passcodeRequested; the JvmName keeps its JVM getter from clashing with
     * passcodeRequested's own isPasscodeRequested getter.
     */
    @get:JvmName("getIsPasscodeRequested") val isPasscodeRequested: Boolean get() = passcodeRequested

    /**
     * Maps startDate and endDate to the timestamps and isPasscodeRequired to passcodeRequested,
     * leaving isDefault true, autoLogin false and id 0 so that Room generates the key.
     */
    constructor(itineraryId: Long, name: String?, email: String?, startDate: Long?, endDate: Long?, isPasscodeRequired: Boolean) : this(itineraryId = itineraryId, name = name, email = email, startTimestamp = startDate, endTimestamp = endDate, passcodeRequested = isPasscodeRequired)
}
