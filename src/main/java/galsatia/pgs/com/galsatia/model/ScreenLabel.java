/*
 * Stores one custom screen title of an itinerary as a database row keyed by a caller-built string
 * id. ORMLite builds loaded rows through the no-argument constructor. The three-argument
 * constructor leaves the itinerary unset, so setItinerary must be called before saving if the row
 * is to carry an itinerary_id.
 */
package galsatia.pgs.com.galsatia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** A custom title of one screen of an itinerary; id is the itinerary id followed by the screen. */
@DatabaseTable(tableName = "screen_labels")
public class ScreenLabel implements Serializable {

    /**
     * id = true means the key is supplied, not generated, so saving another label with the same id
     * targets the same row.
     */
    @DatabaseField(id = true) private String id;
    @DatabaseField(columnName = "screen") private String screen;
    @DatabaseField(columnName = "text") private String text;
    /**
     * Only the itinerary's id is stored, and without foreignAutoRefresh a loaded label's itinerary
     * has just that id filled.
     */
    @DatabaseField(columnName = "itinerary_id", foreign = true) private Itinerary itinerary;

    public ScreenLabel() {
    }

    public ScreenLabel(String id, String screen, String text) {
        this.id = id;
        this.screen = screen;
        this.text = text;
    }

    public String getId() { return id; }
    public String getScreen() { return screen; }
    public String getText() { return text; }
    public Itinerary getItinerary() { return itinerary; }
    public void setItinerary(Itinerary itinerary) { this.itinerary = itinerary; }

    @Override
    public String toString() { return "ScreenLabel{id=" + id + ", screen=" + screen + ", text=" + text + "}"; }
}
