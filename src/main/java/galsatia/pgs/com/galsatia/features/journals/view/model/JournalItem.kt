/*
 * Holds the display data for one journal entry row; every field has a default, so a dayNumber of
 * -1 and null texts mark values that were never set. The secondary constructor takes a nullable
 * offlineMode and stores only offlineMode == true as hideDays, so null counts as false.
 */
package galsatia.pgs.com.galsatia.features.journals.view.model

data class JournalItem(
        val uuid: String? = null,
        val dayNumber: Int = -1,
        val headerDateText: String? = null,
        val dateText: String? = null,
        val noteText: String? = null,
        val imagePath: String? = null,
        val isOwner: Boolean = false,
        val hideDays: Boolean = false,
        val arrowMode: ArrowMode = ArrowMode.MODE_BOTH_DISABLED) {

    /** Same item, with the list's "offline mode" (no day headers) passed as hideDays. */
    constructor(
        uuid: String?, dayNumber: Int, headerDateText: String?, dateText: String? = null, noteText: String? = null,
        imagePath: String? = null, isOwner: Boolean = false, offlineMode: Boolean?, arrowMode: ArrowMode = ArrowMode.MODE_BOTH_DISABLED
    ) : this(uuid, dayNumber, headerDateText, dateText, noteText, imagePath, isOwner, offlineMode == true, arrowMode)

    /**
     * Says which of the item's two arrows are disabled; new items default to both disabled.
     */
    enum class ArrowMode {
        MODE_LEFT_DISABLED,
        MODE_RIGHT_DISABLED,
        MODE_BOTH_DISABLED,
        MODE_BOTH_ENABLED;

    }
}
