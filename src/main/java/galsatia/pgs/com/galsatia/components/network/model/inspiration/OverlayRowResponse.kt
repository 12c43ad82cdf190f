/*
 * Gson target for one overlay row. getOverlayImageDbs copies its nested image list into
 * OverlayImageDb models for InspirationResponse.
 */
package galsatia.pgs.com.galsatia.components.network.model.inspiration

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb

class OverlayRowResponse {
  @SerializedName("id") var id = 0

  @SerializedName("position") var position = 0

  @SerializedName("title") var title: String? = null

  @SerializedName("overlayImages") private var overlayImageResponses: List<OverlayImageResponse>? =
    null

  /**
   * Keeps the server order of the images without sorting. When the overlayImages key is absent or
   * null, the !! throws NullPointerException, which stops the whole row mapping in
   * InspirationResponse.
   */
  fun getOverlayImageDbs(): List<OverlayImageDb> {
    return overlayImageResponses!!.map { overlayImageResponse ->
      val id = overlayImageResponse.id
      val position = overlayImageResponse.position
      val imageUrl = overlayImageResponse.imageUrl
      val description = overlayImageResponse.description
      val imageLastUpdate = overlayImageResponse.imageLastUpdate
      OverlayImageDb().apply {
        this.position = position
        this.description = description
        this.imageLastUpdate = imageLastUpdate
        this.id = id
        this.imageUrl = imageUrl
      }
    }
  }
}
