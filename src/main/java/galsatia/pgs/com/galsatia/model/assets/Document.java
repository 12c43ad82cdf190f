/*
 * Holds the metadata of one itinerary document as a database row keyed by the server's id, with
 * the file itself kept as a linked asset. setItineraryId turns the server's textual itinerary id
 * into an Itinerary link that carries only that id. getName and getLabel both return title.
 */
package galsatia.pgs.com.galsatia.model.assets;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.model.Itinerary;

/**
 * A travel or destination document of an itinerary (category "TRAVEL_DOC" / "DESTINATION_DOC");
 * the file itself is the asset.
 */
@DatabaseTable(tableName = "documents")
public class Document implements Serializable {

    /**
     * id = true means the caller supplies the key, so it must be set before create. Because it is
     * an Integer, a fresh instance holds null here.
     */
    @DatabaseField(id = true) private Integer id;
    @DatabaseField private String title;
    @DatabaseField private String notes;
    @DatabaseField private String url;
    @DatabaseField private String webpageUrl;
    @DatabaseField private String version;
    @DatabaseField private String contentType;
    @DatabaseField private String filename;
    /**
     * The column is indexed so that queries filtering by category avoid a full table scan.
     */
    @DatabaseField(index = true) private String category;
    /**
     * This is a primitive, so a document whose position was never set reads as 0.
     */
    @DatabaseField private int position;
    @DatabaseField(columnName = "itinerary_id", foreign = true) private Itinerary itinerary;
    /**
     * Auto-refreshed, so a loaded document comes with its asset's url and localPath filled in, not
     * just the asset id.
     */
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true) private Asset asset;

    public Document() {
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getName() { return title; }
    public String getLabel() { return title; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getWebpageUrl() { return webpageUrl; }
    public void setWebpageUrl(String webpageUrl) { this.webpageUrl = webpageUrl; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public String getFilename() { return filename; }
    public void setFilename(String filename) { this.filename = filename; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public Itinerary getItinerary() { return itinerary; }
    public void setItinerary(Itinerary itinerary) { this.itinerary = itinerary; }
    /** Links the itinerary with that id (as sent by the server, a number in text). */
    public void setItineraryId(String itineraryId) {
        // Both a Java null and the text "null" clear the link, so a JSON null that arrives as text
        // never reaches parseLong.
        if (itineraryId == null || itineraryId.equals("null")) {
            itinerary = null;
            return;
        }
        // A bare Itinerary holding only the id is enough, because the foreign column stores just
        // that id. For example, " 42 " is trimmed to "42" and saved as itinerary_id 42.
        // Non-numeric text makes parseLong throw before the assignment, which leaves the previous
        // link in place.
        Itinerary linked = new Itinerary();
        linked.setId(Long.parseLong(itineraryId.trim()));
        itinerary = linked;
    }
    public Asset getAsset() { return asset; }
    public void setAsset(Asset asset) { this.asset = asset; }

    @Override
    public String toString() {
        return "Document{id=" + id + ", title=" + title + ", category=" + category + ", url=" + url + "}";
    }
}
