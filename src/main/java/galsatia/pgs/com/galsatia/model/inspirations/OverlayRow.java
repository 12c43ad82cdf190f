/*
 * Describes one titled, ordered row of an inspiration's overlay as a database row keyed by the
 * server's id. getOverlayImageDbs returns the transient list set by setOverlayImages when there is
 * one. Otherwise it returns a copy of the lazy foreign collection of stored OverlayImageDb rows.
 * Inspiration.isLocal walks the images through that method.
 */
package galsatia.pgs.com.galsatia.model.inspirations;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One titled row of an inspiration's overlay. Its images are the stored ones, or those set from a
 * response (overlayImages) before the row is saved.
 */
@DatabaseTable(tableName = "overlay_rows")
public class OverlayRow implements Serializable {

    @DatabaseField(id = true) private int id;
    @DatabaseField private int position;
    @DatabaseField private String title;
    /**
     * Points to the owning inspiration; Inspiration's rows collection finds its rows through this
     * column.
     */
    @DatabaseField(columnName = "inspiration_id", foreign = true) private Inspiration inspiration;
    /**
     * This collection is lazy, so ORMLite queries overlay_images only when it is iterated. It is
     * filled only on rows read through ORMLite and is otherwise null.
     */
    @ForeignCollectionField(foreignFieldName = "overlayRow") private ForeignCollection<OverlayImageDb> images;
    private transient List<OverlayImageDb> overlayImages;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Inspiration getInspiration() { return inspiration; }
    public void setInspiration(Inspiration inspiration) { this.inspiration = inspiration; }
    public void setOverlayImages(List<OverlayImageDb> overlayImages) { this.overlayImages = overlayImages; }

    public List<OverlayImageDb> getOverlayImageDbs() {
        // A list that has been set takes precedence even on a stored row. The list itself is
        // returned, not a copy, so changing it changes the row's images.
        if (overlayImages != null) return overlayImages;
        // Copying iterates the lazy collection to its end, which closes its query. When there is
        // no collection, an empty list is returned instead of null.
        return images == null ? new ArrayList<OverlayImageDb>() : new ArrayList<OverlayImageDb>(images);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OverlayRow)) return false;
        OverlayRow that = (OverlayRow) o;
        // Images are not compared, so rows with the same id, position and title are equal even
        // when their images differ. Inspiration.equals depends on this when it compares overlay
        // row lists.
        return id == that.id && position == that.position && Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() { return Objects.hash(id, position, title); }

    @Override
    public String toString() { return "OverlayRow{id=" + id + ", position=" + position + ", title=" + title + "}"; }
}
