package galsatia.pgs.com.galsatia.components.network.retrofit

/**
 * The message is "<status> <detailMessage>", for example "404 Not found".
 */
data class GalsatiaApiException(private val detailMessage: String, val status: Int) : RuntimeException("$status $detailMessage") {
    /** The HTTP status, under the name some callers use. */
    val code: Int get() = status
}
