package galsatia.pgs.com.galsatia.components.network.model.mapoffline

import g8.c_2

/**
 * Both fields default to null, so either one may be missing from the reply.
 */
data class OfflineMapResponse(

    @c_2("retry")
    val retry: Int? = null,

    @c_2("url")
    val url: String? = null
)
