/*
 * Represents an itinerary directory entry that can nest further entries in its mutable children
 * list and refer to a parent through parentId.
 */
package app.itinerary2

data class DirectoryItem(
    override val id: Long,
    override val title: String,
    override val itineraryId: Long,
    override val description: String = "",
    override var hasVideo: Boolean = false,
    override var hasImage: Boolean = false,
    val isDetail: Boolean,
    val parentId: Long = -1,
    val children: MutableList<DirectoryItem> = ArrayList()
) : ItineraryItem() {

    /**
     * When true, targetOfPair always opens this item itself, even if it has exactly one document.
     */
    val hasChildren: Boolean
        get() = children.isNotEmpty()

    // -1 marks an item without a parent
    val hasParent: Boolean
        get() = parentId != -1L
}
