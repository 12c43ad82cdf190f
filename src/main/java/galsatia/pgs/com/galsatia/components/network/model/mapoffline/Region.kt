package galsatia.pgs.com.galsatia.components.network.model.mapoffline

import g8.c_2

/**
 * Only size is optional and defaults to null; both coordinates are required.
 */
data class Region(

    @c_2("latitude")
    private val latitude: Double,

    @c_2("longitude")
    private val longitude: Double,

    @c_2("size")
    private val size: Int? = null
)
