package galsatia.pgs.com.galsatia.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A traveller of an itinerary. The server knows a client by its full name, which is also the id
 * an itinerary stores as its clientId; friendlyName is the name the traveller chose for notes.
 */
@DatabaseTable(tableName = "clients")
class Client(
        @DatabaseField(columnName = "fullname") var name: String? = null,
        @DatabaseField var recipient: Boolean = false,
        @DatabaseField var form: Boolean = false,
        @DatabaseField var friendlyName: String? = null,
        @DatabaseField(columnName = "itinerary_id", foreign = true) var itinerary: Itinerary? = null,
        @DatabaseField(columnName = "_id", generatedId = true) var rowId: Int = 0
) : Serializable {
    val id: String? get() = name
    val fullname: String? get() = name
    val fullName: String? get() = name

    override fun toString() = "Client(name=$name, friendlyName=$friendlyName)"
}
