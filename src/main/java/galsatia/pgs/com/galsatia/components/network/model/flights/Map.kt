package galsatia.pgs.com.galsatia.components.network.model.flights

import g8.c_2

/**
 * Within this package, Map names this class and hides kotlin.collections.Map unless that is fully
 * qualified.
 */
data class Map(

    @c_2("lastUpdate")
    val lastUpdate: Long? = null,

    @c_2("url")
    val url: String? = null
)
