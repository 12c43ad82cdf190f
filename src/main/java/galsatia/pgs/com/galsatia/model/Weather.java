/*
 * Keeps one forecast as raw JSON text, tied to a location and optionally to an itinerary. Nothing
 * here parses the JSON; getJson and getForecastJson return the same string.
 */
package galsatia.pgs.com.galsatia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.model.location.Location;

/** The forecast of one location, kept as the JSON of a Forecast. */
@DatabaseTable(tableName = "weathers")
public class Weather implements Serializable {

    /**
     * The database assigns this on create; it stays 0 on an instance that has not been saved.
     */
    @DatabaseField(columnName = "_id", generatedId = true) private int id;
    @DatabaseField(columnName = "json") private String json;
    /**
     * foreignAutoRefresh makes ORMLite load the whole location when a weather row is read, so
     * getLocation returns filled fields, not just the id.
     */
    @DatabaseField(columnName = "location_id", foreign = true, foreignAutoRefresh = true) private Location location;
    /**
     * This link is not auto-refreshed, so a loaded weather's itinerary carries only its id; the
     * two-argument constructor leaves it null.
     */
    @DatabaseField(columnName = "itinerary_id", foreign = true) private Itinerary itinerary;

    public Weather() {
    }

    public Weather(String json, Location location) {
        this.json = json;
        this.location = location;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getJson() { return json; }
    public void setJson(String json) { this.json = json; }
    /** The stored forecast (JSON). */
    public String getForecastJson() { return json; }
    public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }
    public Itinerary getItinerary() { return itinerary; }
    public void setItinerary(Itinerary itinerary) { this.itinerary = itinerary; }
}
