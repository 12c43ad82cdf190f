package galsatia.pgs.com.galsatia.components.network.model.gcm;

import com.squareup.moshi.Json;

/**
 * Registers this device's push token for one trip or inspiration. loginId identifies the device
 * registration of that trip; timeZone is the device's time zone.
 */
public class DeviceData {
  @Json(name = "uuid") public final String loginId;
  @Json(name = "referenceNumber") public final String refNumber;
  @Json(name = "token") public final String token;
  @Json(name = "timezone") public final String timeZone;
  @Json(name = "properties") public final DeviceProperties properties;

  public DeviceData(String loginId, String refNumber, String token, String timeZone, DeviceProperties properties) {
    this.loginId = loginId;
    this.refNumber = refNumber;
    this.token = token;
    this.timeZone = timeZone;
    this.properties = properties;
  }

  /** Inspirations are registered without properties. */
  public DeviceData(String loginId, String refNumber, String token, String timeZone) {
    this(loginId, refNumber, token, timeZone, null);
  }
}
