/*
 * Room entity that holds an itinerary operator's contact and social-media details in table
 * operator_info.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field has a default, so an empty instance can be built; itineraryId defaults to 0, and an
 * id of 0 lets Room generate the key.
 */
@Entity(tableName = "operator_info")
data class DbOperatorInfo (
        @PrimaryKey(autoGenerate = true)
        val id: Long = 0,
        @ColumnInfo
        val itineraryId: Long = 0,
        @ColumnInfo
        val intro: String? = null,
        @ColumnInfo
        val name: String? = null,
        @ColumnInfo
        val address: String? = null,
        @ColumnInfo
        val phoneNumber: String? = null,
        @ColumnInfo
        val email: String? = null,
        @ColumnInfo
        val website: String? = null,
        @ColumnInfo
        val facebookUrl: String? = null,
        @ColumnInfo
        val twitterUrl: String? = null,
        @ColumnInfo
        val instagramUrl: String? = null
)
