package galsatia.pgs.com.galsatia.components.network.model.messaging;

import com.squareup.moshi.Json;

/** The sender of a chat message as the operator sees it. */
public class Profile {
  @Json(name = "name") public final String name;
  @Json(name = "email") public final String email;

  public Profile(String name, String email) {
    this.name = name;
    this.email = email;
  }
}
