/*
 * Top-level upload body that pairs the sending user with the notes being sent.
 */
package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName

data class JournalRequestBody(
  @SerializedName("user") val user: PostJournalUserJson,
  @SerializedName("notes") val notes: List<PostJournalJson>
)
