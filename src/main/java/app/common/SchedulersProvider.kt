/*
 * Gives SchedulerPair a second name, SchedulersProvider, usable wherever it is imported.
 */
package app.common

typealias SchedulersProvider = app.itinerary3.SchedulerPair
