/*
 * Gson-read reply to the offline-map call, in which retry and url may each be absent.
 */
package galsatia.pgs.com.galsatia.components.network.model.mapoffline

import com.google.gson.annotations.SerializedName

data class OfflineMapResponse(

    @SerializedName("retry")
    val retry: Int? = null,

    @SerializedName("url")
    val url: String? = null
)
