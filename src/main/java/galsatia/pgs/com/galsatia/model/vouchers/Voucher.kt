/*
 * Persisted voucher row in the vouchers table, linked to an itinerary by itineraryId and ordered
 * by position. Because every field has a default, ORMLite can build instances through the no-arg
 * constructor.
 */
package galsatia.pgs.com.galsatia.model.vouchers

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The id is a supplied primary key rather than a generated one. Both itineraryId and position
 * default to -1 when unset.
 */
@DatabaseTable(tableName = "vouchers")
data class Voucher(
        @DatabaseField(id = true, columnName = "id")
        val id: Long = 0,

        @DatabaseField
        val title: String = "",

        @DatabaseField
        val description: String = "",

        @DatabaseField
        val lastUpdate: Int = 0,

        @DatabaseField(columnName = "itineraryId")
        val itineraryId: Long = -1,

        @DatabaseField(canBeNull = true)
        val backgroundImage: String? = null,

        @DatabaseField(canBeNull = true)
        val video: String? = null,

        @DatabaseField(canBeNull = false, columnName = "position")
        val position: Int = -1
)
