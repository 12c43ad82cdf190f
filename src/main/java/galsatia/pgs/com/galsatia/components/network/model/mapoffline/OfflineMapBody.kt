/*
 * Request body for the offline-map call, which Gson serializes under the keys version, regions and
 * style.
 */
package galsatia.pgs.com.galsatia.components.network.model.mapoffline

import com.google.gson.annotations.SerializedName

data class OfflineMapBody(

    @SerializedName("version")
    private val version: String,

    @SerializedName("regions")
    private val regions: List<Region>,

    @SerializedName("style")
    private val style: String
)
