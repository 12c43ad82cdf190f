/*
 * Carries the outcome of an inspiration update for one reference code.
 */
package app.events

data class InspirationUpdateEvent(val refCode: String?, val success: Boolean, val updated: Boolean)
