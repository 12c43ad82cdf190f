package galsatia.pgs.com.galsatia.components.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A menu entry of the itinerary, a daily, a directory, a voucher or a daily activity. Its buttons
 * are matched to it by id (also read as menuItemId).
 */
public class MenuButtonResponse {
  @SerializedName("id") private Long id;
  @SerializedName("label") private String label;
  @SerializedName("title") private String title;
  @SerializedName("segue") private String segue;
  @SerializedName("url") private String url;
  @SerializedName("position") private int position;
  @SerializedName("icon") private String icon;
  @SerializedName("iconId") private int iconId;
  @SerializedName("iconName") private String iconName;
  @SerializedName("backgroundColor") private String backgroundColor;
  @SerializedName("textColor") private String textColor;
  @SerializedName("borderColor") private String borderColor;
  @SerializedName("type") private String type;
  @SerializedName("location") private String location;
  @SerializedName("action") private String action;
  @SerializedName("description") private String description;
  @SerializedName("documentId") private Long documentId;

  public Long getId() { return id; }
  public Long getMenuItemId() { return id; }
  /** The label, or the title when the server sent only that. */
  public String getLabel() { return label != null ? label : title; }
  public String getTitle() { return title != null ? title : label; }
  public String getSegue() { return segue; }
  public String getUrl() { return url; }
  /** Where the button leads: its web address when it has one, otherwise its screen (segue). */
  public String getScreenOrUrl() { return url != null && !url.isEmpty() ? url : segue; }
  public int getPosition() { return position; }
  public String getIcon() { return icon; }
  public int getIconId() { return iconId; }
  /** The icon file id under the POI icon folder (same as iconId). */
  public int getIconUrl() { return iconId; }
  public String getIconName() { return iconName != null ? iconName : icon; }
  public String getBackgroundColor() { return backgroundColor; }
  public String getTextColor() { return textColor; }
  public String getBorderColor() { return borderColor; }
  public String getType() { return type; }
  public String getLocation() { return location; }
  /** The screen the button opens: the server sends it as segue (action is null for screen buttons). */
  public String getAction() { return action != null ? action : segue; }
  public String getDescription() { return description; }
  /** The day's document that a Details button opens. */
  public Long getDocumentId() { return documentId; }
}
