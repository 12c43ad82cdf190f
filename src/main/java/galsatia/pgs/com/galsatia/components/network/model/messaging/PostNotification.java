package galsatia.pgs.com.galsatia.components.network.model.messaging;

import com.squareup.moshi.Json;

/**
 * A notification the traveller saw, sent along with a chat message so the operator sees it in the
 * thread. timestamp is an ISO date-time.
 */
public class PostNotification {
  @Json(name = "id") public final Long id;
  @Json(name = "sent_at") public final String timestamp;
  @Json(name = "notification_type") public final String type;
  @Json(name = "content") public final String content;
  @Json(name = "data") public final NotificationData data;

  public PostNotification(Long id, String timestamp, String type, String content, NotificationData data) {
    this.id = id;
    this.timestamp = timestamp;
    this.type = type;
    this.content = content;
    this.data = data;
  }
}
