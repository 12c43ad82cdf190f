/*
 * Holds one inspiration entry as Gson reads it, and turns its nested row and image responses into
 * OverlayRow and OverlayImageDb models. Each read of overlayRows or overlayRowsSorted runs the
 * mapping again and builds new model objects.
 */
package galsatia.pgs.com.galsatia.components.network.model.inspiration

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow

data class InspirationResponse(
  @SerializedName("id") val id: Long? = null,
  @SerializedName("operatorCode") val operatorCode: String? = null,
  @SerializedName("operatorLogo") val operatorLogo: String? = null,
  @SerializedName("operatorLogoLastUpdate") val operatorLogoLastUpdate: Long? = null,
  @SerializedName("referenceCode") val referenceCode: String? = null,
  @SerializedName("label") val label: String? = null,
  @SerializedName("contactEmail") val contactEmail: String? = null,
  @SerializedName("contactPhoneNumber") val contactPhoneNumber: String? = null,
  @SerializedName("overlayRows") private val overlayRowsJson: List<OverlayRowResponse>? = null
) {
  /** The rows as stored models, in server order; empty when the JSON had none. */
  val overlayRows: List<OverlayRow>
    get() = mapOverlayRows() ?: emptyList()

  /**
   * Joins the two codes with a hyphen, so ABC and 12 give ABC-12; a null part prints as null.
   */
  val fullReferenceCode: String
    get() = "$operatorCode-$referenceCode"

  // Mutable copy of the rows, sorted in place by position
  val overlayRowsSorted: List<OverlayRow>
    get() = (mapOverlayRows()?.toMutableList() ?: ArrayList()).apply {
      // The sort is stable, so positions 3, 1, 3 come out as 1, 3, 3, with the two rows at 3 left
      // in server order.
      sortWith { row1, row2 -> row1.position.compareTo(row2.position) }
    }

  private fun mapOverlayRows(): List<OverlayRow>? {
    return overlayRowsJson?.map { overlayRowResponse ->
      OverlayRow().apply {
        title = overlayRowResponse.title
        position = overlayRowResponse.position
        id = overlayRowResponse.id
        setOverlayImages(overlayRowResponse.getOverlayImageDbs())
      }
    }
  }
}
