package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.journal.Journal

/**
 * notes stays empty when the response has no notes key.
 */
data class JournalResponse(
  @SerializedName("notes") var notes: ArrayList<Journal> = ArrayList()
)
