package galsatia.pgs.com.galsatia.components.network.model.mapoffline

import g8.c_2

/**
 * The properties are private, so this body is only built and serialized, never read back from
 * here.
 */
data class OfflineMapBody(

    @c_2("version")
    private val version: String,

    @c_2("regions")
    private val regions: List<Region>,

    @c_2("style")
    private val style: String
)
