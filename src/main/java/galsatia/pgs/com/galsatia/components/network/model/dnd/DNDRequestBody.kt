/*
 * Body for a DND request; callers may leave out roomNumber and bundleId, which then take their
 * default values.
 */
package galsatia.pgs.com.galsatia.components.network.model.dnd

data class DNDRequestBody(
    val bookingName: String,
    val deviceToken: String,
    val requestedAt: Long,
    val time: Int,
    val roomNumber: String? = "",
    private val bundleId: String = "com.example.tripapp"
)
