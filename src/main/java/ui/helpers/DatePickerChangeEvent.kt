/*
 * Holds one date chosen in a DatePicker; every part defaults to zero.
 */
package ui.helpers

data class DatePickerChangeEvent(
        val year: Int = 0,
        val monthOfYear: Int = 0,
        val dayOfMonth: Int = 0
)
