/*
 * Returns the first count characters, or the whole string; negative throws.
 */
package app.text

fun String.take(count: Int): String {
    require(count >= 0) { "Requested character count $count is less than zero." }
    return substring(0, count.coerceAtMost(length))
}
