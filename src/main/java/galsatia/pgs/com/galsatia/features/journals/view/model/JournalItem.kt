package galsatia.pgs.com.galsatia.features.journals.view.model

/**
 * Every field has a default, so a bare instance is day -1 with both arrows disabled.
 */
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

    enum class ArrowMode {
        MODE_LEFT_DISABLED,
        MODE_RIGHT_DISABLED,
        MODE_BOTH_DISABLED,
        MODE_BOTH_ENABLED;

    }
}
