/*
 * Pairs each message kind with the fixed string held in value.
 */
package galsatia.pgs.com.galsatia.model

enum class MessageType(val value: String) {
    SENT("user-message"),
    RECEIVED("email-response"),
    NOTIFICATION("notification")
}
