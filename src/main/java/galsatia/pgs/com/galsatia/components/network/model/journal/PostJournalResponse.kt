/*
 * Upload verdict: rejected notes as strings and accepted ones as ValidJournalJson; either is null
 * when its key is absent.
 */
package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName

data class PostJournalResponse(
  @SerializedName(value = "invalid_notes")
  var invalidNotes: Array<String>? = null,
  @SerializedName("valid_notes")
  var validNotes: Array<ValidJournalJson>? = null
)
