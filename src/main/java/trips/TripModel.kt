/*
 * Holds one trip's identity and display data, with getters that alias existing fields; a null
 * nestingConfiguration marks a main trip, otherwise it is the parent id.
 */
package trips

/**
 * Model class for single trip (reference number).
 */
data class TripModel(
        val id: Long = 0,
        val referenceNumber: String = "",
        val date: String? = null,
        val title: String = "",
        val isInspiration : Boolean,
        val isCurrent : Boolean,
        val nestingConfiguration: Long?
) {
    val name get() = title
    val referenceCode get() = referenceNumber
    val isMain get() = nestingConfiguration == null
    val parentId get() = nestingConfiguration
}
