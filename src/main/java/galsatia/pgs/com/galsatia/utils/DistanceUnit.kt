/*
 * Lists the units a distance can be expressed in.
 */
package galsatia.pgs.com.galsatia.utils

/**
 * Distance units
 */
enum class DistanceUnit {
    KILOMETERS,
    MILES
}
