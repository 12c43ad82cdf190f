/*
 * Outgoing form of one journal note. fromJournal copies the note's identity, text, day and
 * timestamps from a Journal, and Gson writes the private fields through reflection.
 */
package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.journal.Journal

class PostJournalJson {
  @SerializedName("uuid")
  private var uuid: String? = null

  @SerializedName("content")
  private var content: String? = null

  @SerializedName("day")
  private var day: Int? = null

  /**
   * The app's Gson writes this ByteArray as a Base64 string (Networking.ByteArrayToBase64Serializer).
   */
  @SerializedName("file")
  var file: ByteArray? = null

  @SerializedName("imageLastUpdated")
  private var imageLastUpdated: Long? = null

  @SerializedName("lastUpdated")
  private var lastUpdated: Long? = null

  @SerializedName("addedAt")
  private var addedAt: Long? = null

  /**
   * The three timestamp setters accept null and store it as given.
   */
  fun setImageLastUpdated(imageLastUpdated: Long?) {
    this.imageLastUpdated = imageLastUpdated
  }

  fun setLastUpdated(lastUpdated: Long?) {
    this.lastUpdated = lastUpdated
  }

  fun setAddedAt(addedAt: Long?) {
    this.addedAt = addedAt
  }
  companion object {

    /**
     * file is not copied here, so the note goes out without an image unless the caller assigns
     * file afterwards; null timestamps are passed on as null.
     */
    fun fromJournal(journal: Journal): PostJournalJson {
      val json = PostJournalJson()

      json.uuid = journal.uuid
      json.day = journal.day
      json.content = journal.content
      json.setImageLastUpdated(journal.imageLastUpdated)
      json.setLastUpdated(journal.lastUpdated)
      json.setAddedAt(journal.addedAt)

      return json
    }
  }
}
