/*
 * Gson target for one image inside an overlay row; keys absent from the JSON leave the defaults 0
 * or null.
 */
package galsatia.pgs.com.galsatia.components.network.model.inspiration

import com.google.gson.annotations.SerializedName

internal data class OverlayImageResponse(
  @SerializedName("id") var id: Int = 0,
  @SerializedName("position") var position: Int = 0,
  @SerializedName("imageUrl") var imageUrl: String? = null,
  @SerializedName("description") var description: String? = null,
  @SerializedName("imageLastUpdate") var imageLastUpdate: Long = 0
)
