/*
 * Records one downloadable file as a database row. url is where the file comes from, and localPath
 * and fileName describe the saved copy. type says what kind of file it is, and up to four foreign
 * links say what owns it. Several accessors are aliases of the same field: getPath reads
 * localPath, and getAssetType/setAssetType use type. Changing one of those columns therefore
 * changes all of its aliases.
 */
package galsatia.pgs.com.galsatia.model.assets;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration;
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb;
import galsatia.pgs.com.galsatia.model.location.PointOfInterests;

/**
 * A file to download for an itinerary, a POI, or an inspiration image: url is where it comes
 * from, localPath where it was saved (null until downloaded), type one of the asset types
 * ("ITINERARY_BACKGROUND_IMAGE", "TRAVEL_DOC", "POI_ICONS", "JOURNAL_IMAGE", "OVERLAY_IMG" …).
 */
@DatabaseTable(tableName = "assets")
public class Asset implements Serializable {

    /**
     * The database assigns this on insert; 0 means the asset has not been stored yet.
     */
    @DatabaseField(generatedId = true) private int id;
    @DatabaseField private String url;
    @DatabaseField private String localPath;
    @DatabaseField private String fileName;
    /**
     * The column is indexed so that queries filtering by asset kind avoid a full table scan.
     */
    @DatabaseField(columnName = "type", index = true) private String type;
    @DatabaseField private Long lastUpdate;
    /**
     * Each of the four owner links stores only the owner's id. None is auto-refreshed, so on a
     * loaded asset the owner objects hold only their ids.
     */
    @DatabaseField(columnName = "itinerary_id", foreign = true) private Itinerary itinerary;
    @DatabaseField(columnName = "poi_id", foreign = true) private PointOfInterests poi;
    @DatabaseField(columnName = "inspiration_id", foreign = true) private Inspiration inspiration;
    @DatabaseField(columnName = "overlay_image_id", foreign = true) private OverlayImageDb overlayImageDb;

    public Asset() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    /** The downloaded file's path (null until downloaded). */
    public String getPath() { return localPath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getAssetType() { return type; }
    public void setAssetType(String type) { this.type = type; }
    public Long getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(Long lastUpdate) { this.lastUpdate = lastUpdate; }
    public Itinerary getItinerary() { return itinerary; }
    public void setItinerary(Itinerary itinerary) { this.itinerary = itinerary; }
    /**
     * Returns null when no itinerary is linked, so unboxing the result straight to long would
     * throw. The id is the only itinerary field that is reliably filled here, because the link is
     * not refreshed.
     */
    public Long getItineraryId() { return itinerary == null ? null : itinerary.getId(); }
    public PointOfInterests getPoi() { return poi; }
    public void setPoi(PointOfInterests poi) { this.poi = poi; }
    public Inspiration getInspiration() { return inspiration; }
    public void setInspiration(Inspiration inspiration) { this.inspiration = inspiration; }
    public OverlayImageDb getOverlayImageDb() { return overlayImageDb; }
    public void setOverlayImageDb(OverlayImageDb overlayImageDb) { this.overlayImageDb = overlayImageDb; }

    @Override
    public String toString() {
        // Shows only id, type, url and localPath; the owners, fileName and lastUpdate are left
        // out.
        return "Asset{id=" + id + ", type=" + type + ", url=" + url + ", localPath=" + localPath + "}";
    }
}
