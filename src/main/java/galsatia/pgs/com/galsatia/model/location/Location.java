/*
 * Holds a trip location as an ORMLite row. The ORM builds it through the no-argument constructor,
 * and the LocationResponse constructor copies the server's fields. isSameAs compares the stored
 * columns, so a caller can tell whether a fresh response changes the row. Weather rows are reached
 * through the foreign collection, which getWeathers copies into a plain list.
 */
package galsatia.pgs.com.galsatia.model.location;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import galsatia.pgs.com.galsatia.components.network.model.LocationResponse;
import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.Weather;
import galsatia.pgs.com.galsatia.model.assets.Asset;

/**
 * A place of the trip. Its id is the server's; weather rows point to it through location_id and
 * its document file is the asset. A location may open a nested itinerary (nestedItineraryId).
 */
@DatabaseTable(tableName = "locations")
public class Location implements Serializable, MapPoint {

    /**
     * Primary key taken from the server id rather than generated, so saving a location with the
     * same id replaces its row.
     */
    @DatabaseField(id = true) private int id;
    @DatabaseField private String name;
    @DatabaseField private String cityName;
    @DatabaseField private Double latitude;
    @DatabaseField private Double longitude;
    @DatabaseField private String timezone;
    @DatabaseField private int position;
    @DatabaseField private String documentUrl;
    @DatabaseField private String documentName;
    @DatabaseField private String webpageUrl;
    /**
     * These default to true only for an instance built with the no-argument constructor; the
     * response constructor and the values read from a stored row overwrite them.
     */
    @DatabaseField private boolean showInMaps = true;
    @DatabaseField private boolean showInWeather = true;
    @DatabaseField private boolean availableOffline = true;
    @DatabaseField private Long nestedItineraryId;
    /**
     * foreignAutoRefresh loads the whole Asset when the location is read. The itinerary below is
     * not refreshed, so only its id is filled.
     */
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true) private Asset asset;
    @DatabaseField(columnName = "itinerary_id", foreign = true) private Itinerary itinerary;
    /**
     * The ORM fills this only for instances it reads; it stays null for one built from a response.
     */
    @ForeignCollectionField(foreignFieldName = "location") private ForeignCollection<Weather> weathers;

    public Location() {
    }

    /**
     * The response carries no web page, asset or itinerary, so webpageUrl, asset and itinerary
     * stay null until the caller sets them.
     */
    public Location(LocationResponse response) {
        // Narrowing cast, because the column holds an int; the server id has to fit in the int
        // range to be kept intact.
        id = (int) response.getId();
        name = response.getName();
        cityName = response.getCityName();
        latitude = response.getLatitude();
        longitude = response.getLongitude();
        timezone = response.getTimezone();
        position = response.getPosition();
        documentUrl = response.getDocumentUrl();
        documentName = response.getDocumentName();
        showInMaps = response.getShowInMaps();
        showInWeather = response.getShowInWeather();
        availableOffline = response.getAvailableOffline();
        // A location without a nested itinerary keeps nestedItineraryId null.
        if (response.getNestedItinerary() != null) {
            nestedItineraryId = response.getNestedItinerary().getNestedItineraryId();
        }
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Falls back to the name. For example, with cityName null and name "Lisbon", this returns
     * "Lisbon".
     */
    public String getCityName() { return cityName != null ? cityName : name; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    @Override
    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    @Override
    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getDocumentUrl() { return documentUrl; }
    public void setDocumentUrl(String documentUrl) { this.documentUrl = documentUrl; }
    public String getDocumentName() { return documentName; }
    public void setDocumentName(String documentName) { this.documentName = documentName; }
    /** A web page about the place, null when there is none. */
    public String getWebpageUrl() { return webpageUrl; }
    public void setWebpageUrl(String webpageUrl) { this.webpageUrl = webpageUrl; }
    public boolean getShowInMaps() { return showInMaps; }
    public boolean getShowInWeather() { return showInWeather; }
    public boolean getAvailableOffline() { return availableOffline; }
    public Long getNestedItineraryId() { return nestedItineraryId; }
    public void setNestedItineraryId(Long nestedItineraryId) { this.nestedItineraryId = nestedItineraryId; }
    public Asset getAsset() { return asset; }
    public void setAsset(Asset asset) { this.asset = asset; }
    public Itinerary getItinerary() { return itinerary; }
    public void setItinerary(Itinerary itinerary) { this.itinerary = itinerary; }
    /**
     * This works on an itinerary that was not refreshed, since the foreign column still fills its
     * id.
     */
    public Long getItineraryId() { return itinerary == null ? null : itinerary.getId(); }
    /**
     * Copying the collection gives callers a list detached from the ORM collection. When the
     * collection is null, the caller gets an empty list instead.
     */
    public List<Weather> getWeathers() { return weathers == null ? new ArrayList<Weather>() : new ArrayList<Weather>(weathers); }

    /** Same stored content (links to asset, itinerary and weather are not compared). */
    public boolean isSameAs(Location other) {
        // Objects.equals treats two null coordinates or strings as equal. webpageUrl is not
        // compared, so a change to it alone still counts as the same.
        return other != null && id == other.id && position == other.position
                && Objects.equals(name, other.name) && Objects.equals(cityName, other.cityName)
                && Objects.equals(latitude, other.latitude) && Objects.equals(longitude, other.longitude)
                && Objects.equals(timezone, other.timezone) && Objects.equals(documentUrl, other.documentUrl)
                && Objects.equals(documentName, other.documentName) && showInMaps == other.showInMaps
                && showInWeather == other.showInWeather && availableOffline == other.availableOffline
                && Objects.equals(nestedItineraryId, other.nestedItineraryId);
    }

    @Override
    public String toString() { return "Location{id=" + id + ", name=" + name + ", position=" + position + "}"; }
}
