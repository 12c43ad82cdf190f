/*
 * Pairs each reference point, start, end or absolute, with its lowercase code.
 */
package galsatia.pgs.com.galsatia.model

enum class RelativeTo(val value: String) {
    START("start"),
    END("end"),
    ABSOLUTE("absolute")
}
