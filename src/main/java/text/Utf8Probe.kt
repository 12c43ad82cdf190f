package text

import java.io.EOFException

import okio.Buffer

/**
 * Heuristic text detection: checks up to 16 code points from the first 64 bytes for control characters.
 */
fun Buffer.isProbablyUtf8(): Boolean {
    try {
        val testBuffer = Buffer()
        // copyTo leaves this buffer unread; at most 64 bytes are copied.
        copyTo(testBuffer, 0, size.coerceAtMost(64L))

        for (i in 0..15) {
            if (testBuffer.exhausted()) return true
            val codePoint = testBuffer.readUtf8CodePoint()
            if (!Character.isISOControl(codePoint)) continue
            // Tab, newline and other whitespace controls pass; any other control character ends
            // the check as not text.
            if (!Character.isWhitespace(codePoint)) return false
        }
        return true
    } catch (e: EOFException) {
        return false
    }
}
