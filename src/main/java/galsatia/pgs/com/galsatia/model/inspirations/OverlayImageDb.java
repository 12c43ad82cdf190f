/*
 * Represents one image of an overlay row as a database row keyed by the server's id, with its
 * source url, change stamp and order. The downloaded file is reached through a linked asset that
 * is loaded together with the image. getUrl/setUrl and getImage are aliases of imageUrl and asset.
 * Equality looks only at content fields, so a stored image equals one built from a response with
 * the same data, even if only one of them has an asset.
 */
package galsatia.pgs.com.galsatia.model.inspirations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

import galsatia.pgs.com.galsatia.model.assets.Asset;

/** One image of an overlay row; the downloaded file is its asset. */
@DatabaseTable(tableName = "overlay_images")
public class OverlayImageDb implements Serializable {

    /**
     * The id is supplied rather than generated, so saving the same id twice refers to one row.
     */
    @DatabaseField(id = true) private int id;
    @DatabaseField private int position;
    @DatabaseField private String description;
    @DatabaseField private String imageUrl;
    @DatabaseField private Long imageLastUpdate;
    /**
     * Auto-refreshed, so Inspiration.isLocal can read the localPath of a loaded image's asset
     * without another query.
     */
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true) private Asset asset;
    /**
     * Only the row's id is stored in this column. OverlayRow's images collection finds its images
     * through this field name.
     */
    @DatabaseField(columnName = "overlayRow_id", foreign = true) private OverlayRow overlayRow;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getUrl() { return imageUrl; }
    public void setUrl(String url) { this.imageUrl = url; }
    public Long getImageLastUpdate() { return imageLastUpdate; }
    public void setImageLastUpdate(Long imageLastUpdate) { this.imageLastUpdate = imageLastUpdate; }
    public Asset getAsset() { return asset; }
    public void setAsset(Asset asset) { this.asset = asset; }
    /** The downloaded image file. */
    public Asset getImage() { return asset; }
    public OverlayRow getOverlayRow() { return overlayRow; }
    public void setOverlayRow(OverlayRow overlayRow) { this.overlayRow = overlayRow; }

    /** Same image content (id, place, text, file version). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OverlayImageDb)) return false;
        OverlayImageDb that = (OverlayImageDb) o;
        // description and imageLastUpdate are compared here but are not part of hashCode. The two
        // still agree, because equal images always share id, position and imageUrl and so produce
        // the same hash.
        return id == that.id && position == that.position && Objects.equals(description, that.description)
                && Objects.equals(imageUrl, that.imageUrl) && Objects.equals(imageLastUpdate, that.imageLastUpdate);
    }

    @Override
    public int hashCode() { return Objects.hash(id, position, imageUrl); }

    @Override
    public String toString() { return "OverlayImageDb{id=" + id + ", position=" + position + ", imageUrl=" + imageUrl + "}"; }
}
