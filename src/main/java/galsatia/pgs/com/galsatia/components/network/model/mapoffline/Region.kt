/*
 * One map area sent inside OfflineMapBody: a latitude/longitude point plus an optional size,
 * written by Gson.
 */
package galsatia.pgs.com.galsatia.components.network.model.mapoffline

import com.google.gson.annotations.SerializedName

data class Region(

    @SerializedName("latitude")
    private val latitude: Double,

    @SerializedName("longitude")
    private val longitude: Double,

    @SerializedName("size")
    private val size: Int? = null
)
