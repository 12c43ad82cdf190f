package galsatia.pgs.com.galsatia.components.network.model.gcm;

import com.squareup.moshi.Json;

/**
 * The stay's first and last moment as ISO date-times in the trip's time zone; null when unknown.
 */
public class DeviceProperties {
  @Json(name = "from") public final String from;
  @Json(name = "to") public final String to;

  public DeviceProperties(String from, String to) {
    this.from = from;
    this.to = to;
  }
}
