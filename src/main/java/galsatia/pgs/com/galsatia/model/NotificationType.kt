/*
 * Pairs each notification kind with a fixed integer code, 0 to 6.
 */
package galsatia.pgs.com.galsatia.model

enum class NotificationType(val value: Int) {
    GPS(0),
    TIME(1),
    OVERLAY(2),
    AUTOOPENING(3),
    FORCE_UPDATE(4),
    FLIGHTS(5),
    NOTIFY(6)
}
