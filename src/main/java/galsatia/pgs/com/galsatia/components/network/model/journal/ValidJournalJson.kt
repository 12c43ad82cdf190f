/*
 * Gson target for one accepted note, with value-based equals, hashCode and toString over all six
 * fields. Only Gson fills the three lateinit properties. Reading one that the JSON did not supply
 * throws UninitializedPropertyAccessException, and hashCode and toString read all three.
 */
package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName
import java.util.UUID

class ValidJournalJson {
  @SerializedName("uuid")
  lateinit var uuid: UUID

  @SerializedName("fileUrl")
  lateinit var fileUrl: String

  @SerializedName("webpageUrl")
  lateinit var webpageUrl: String

  @SerializedName("imageLastUpdated")
  private var imageLastUpdated: Long? = null

  @SerializedName("lastUpdated")
  private var lastUpdated: Long? = null

  @SerializedName("id")
  var id = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ValidJournalJson) return false

    if (uuid != other.uuid) return false
    if (fileUrl != other.fileUrl) return false
    if (webpageUrl != other.webpageUrl) return false
    if (imageLastUpdated != other.imageLastUpdated) return false
    if (lastUpdated != other.lastUpdated) return false
    if (id != other.id) return false

    return true
  }

  override fun hashCode(): Int {
    // Uses the usual 31-multiplier fold over the same fields that equals compares, so equal
    // objects get equal hashes.
    var result = uuid.hashCode()
    result = 31 * result + fileUrl.hashCode()
    result = 31 * result + webpageUrl.hashCode()
    // A null timestamp adds 0 at its step, as in 31 * result + 0.
    result = 31 * result + (imageLastUpdated?.hashCode() ?: 0)
    result = 31 * result + (lastUpdated?.hashCode() ?: 0)
    result = 31 * result + id
    return result
  }

  override fun toString(): String {
    return "ValidJournalJson(uuid=$uuid, fileUrl=$fileUrl, webpageUrl=$webpageUrl, imageLastUpdated=$imageLastUpdated, lastUpdated=$lastUpdated, id=$id)"
  }
}
