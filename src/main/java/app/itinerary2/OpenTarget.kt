/*
 * Root type of every destination that openTarget can launch.
 */
package app.itinerary2

sealed class OpenTarget
