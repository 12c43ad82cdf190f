/*
 * Each row pairs one PointOfInterests with one Itinerary, so a POI listed in several itineraries
 * has one row per itinerary.
 */
package galsatia.pgs.com.galsatia.model.location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.model.Itinerary;

/** Link between a point of interest and an itinerary (a POI may belong to several). */
@DatabaseTable(tableName = "poi_itineraries")
public class PoiItinerary implements Serializable {

    /**
     * Surrogate key generated by the database; the POI and itinerary pair is the natural key.
     */
    @DatabaseField(generatedId = true) private int id;
    /**
     * uniqueCombo on both foreign columns makes the pair unique, so the database refuses a second
     * row for the same POI and itinerary.
     */
    @DatabaseField(columnName = "poi_id", foreign = true, foreignAutoRefresh = true, uniqueCombo = true) private PointOfInterests poi;
    @DatabaseField(columnName = "itinerary_id", foreign = true, uniqueCombo = true) private Itinerary itinerary;

    public PoiItinerary() {
    }

    public int getId() { return id; }
    public PointOfInterests getPoi() { return poi; }
    public void setPoi(PointOfInterests poi) { this.poi = poi; }
    public Itinerary getItinerary() { return itinerary; }
    public void setItinerary(Itinerary itinerary) { this.itinerary = itinerary; }
}
