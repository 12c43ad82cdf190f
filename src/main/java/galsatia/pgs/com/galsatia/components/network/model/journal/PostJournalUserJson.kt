/*
 * Sender of an upload; username is written under the JSON key fullname.
 */
package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName

data class PostJournalUserJson(
  @SerializedName("deviceId")
  val deviceId: String?,
  @SerializedName("fullname")
  val username: String
)
