/*
 * A name in the bar plus its mutable current-or-other state.
 */
package ui.namebar

class NameBarItem(val name: String?, position: Int, var state: Int) {

    companion object {
        const val STATE_CURRENT = 0
        const val STATE_OTHER = 1
    }

}
