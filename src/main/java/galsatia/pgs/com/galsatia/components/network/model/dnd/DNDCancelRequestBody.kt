/*
 * Body for a DND cancel call; its private fields give no getters.
 */
package galsatia.pgs.com.galsatia.components.network.model.dnd

data class DNDCancelRequestBody(
    private val bookingName: String,
    private val deviceToken: String,
    private val requestedAt: Long
)
