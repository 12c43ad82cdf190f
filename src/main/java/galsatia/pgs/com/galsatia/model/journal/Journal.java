package galsatia.pgs.com.galsatia.model.journal;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.assets.Asset;

/**
 * A journal note of a trip day, read from the server (JSON names below) and kept locally.
 * syncAction tells what still has to be sent: "post_addition", "post_edition", "delete" or "none".
 * Times are in the units the server uses (TimeMath.convertFromMillis).
 */
@DatabaseTable(tableName = "journals")
public class Journal implements Serializable {

    @SerializedName("uuid") @DatabaseField(id = true) private String uuid;
    @SerializedName("day") @DatabaseField private Integer day;
    @SerializedName("content") @DatabaseField private String content;
    @SerializedName(value = "friendlyName", alternate = {"fullname"}) @DatabaseField private String friendlyName;
    @SerializedName(value = "image", alternate = {"fileUrl"}) @DatabaseField private String imagePath;
    @SerializedName("imageLastUpdated") @DatabaseField private Long imageLastUpdated;
    @SerializedName("lastUpdated") @DatabaseField private Long lastUpdated;
    @SerializedName("addedAt") @DatabaseField private Long addedAt;
    @SerializedName("owner") @DatabaseField private Boolean owner;
    @DatabaseField(columnName = "sync_action") private String syncAction = "none"; // a note from the server is in step
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true) private Asset asset;
    @DatabaseField(columnName = "itinerary_id", foreign = true) private Itinerary itinerary;

    public Journal() {
        // A new note has its id at once, so it is stored under the uuid it is posted with.
        uuid = java.util.UUID.randomUUID().toString();
    }

    public String getUuid() {
        if (uuid == null) uuid = java.util.UUID.randomUUID().toString();
        return uuid;
    }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public Integer getDay() { return day; }
    public void setDay(Integer day) { this.day = day; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getNote() { return content; }
    public String getNoteText() { return content; }
    public void setNoteText(String noteText) { this.content = noteText; }
    public String getFriendlyName() { return friendlyName; }
    public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    /** The image url the server has for this note (null without image). */
    public String getRemoteImage() { return imagePath; }
    public Long getImageLastUpdated() { return imageLastUpdated; }
    public void setImageLastUpdated(Long imageLastUpdated) { this.imageLastUpdated = imageLastUpdated; }
    public Long getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(Long lastUpdated) { this.lastUpdated = lastUpdated; }
    public Long getAddedAt() { return addedAt; }
    public void setAddedAt(Long addedAt) { this.addedAt = addedAt; }
    public Boolean getOwner() { return owner; }
    public void setOwner(Boolean owner) { this.owner = owner; }
    public boolean isOwner() { return Boolean.TRUE.equals(owner); }
    public String getSyncAction() { return syncAction; }
    public void setSyncAction(String syncAction) { this.syncAction = syncAction; }
    public Asset getAsset() { return asset; }
    public void setAsset(Asset asset) { this.asset = asset; }
    /** The image file of the note. */
    public Asset getImage() { return asset; }
    public Itinerary getItinerary() { return itinerary; }
    public void setItinerary(Itinerary itinerary) { this.itinerary = itinerary; }

    /** Same text, day and image version as the other note. */
    public boolean hasSameContentAs(Journal other) {
        return other != null && Objects.equals(content, other.content) && Objects.equals(day, other.day)
                && Objects.equals(imagePath, other.imagePath) && Objects.equals(imageLastUpdated, other.imageLastUpdated)
                && Objects.equals(friendlyName, other.friendlyName);
    }

    /** A note is the same note as a stored or remote one with its uuid (JournalRepository matches them so). */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Journal && getUuid().equals(((Journal) other).getUuid());
    }

    @Override
    public int hashCode() { return getUuid().hashCode(); }

    @Override
    public String toString() { return "Journal{uuid=" + uuid + ", day=" + day + ", syncAction=" + syncAction + "}"; }
}
