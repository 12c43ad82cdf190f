/*
 * Maps one row of the daily_documents table. ORMLite builds it through the no-arg constructor and
 * app code through the full one. getLabel, getTitle and getName all return label, so any of the
 * three gives the same text.
 */
package galsatia.pgs.com.galsatia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.model.assets.Asset;

/** A document of one trip day: a file (asset), a web link, or both. */
@DatabaseTable(tableName = "daily_documents")
public class DailyDocument implements Serializable {

    /**
     * Marked id = true rather than generatedId, so ORMLite assigns no id; the caller must set one
     * before the row is created.
     */
    @DatabaseField(columnName = "_id", id = true) private Long id;
    @DatabaseField private String label;
    @DatabaseField private String url;
    /**
     * Without foreignAutoRefresh, a loaded document's daily holds only the Daily's id until that
     * Daily is refreshed.
     */
    @DatabaseField(columnName = "daily_id", foreign = true) private Daily daily;
    /**
     * foreignAutoRefresh makes ORMLite load the whole Asset row whenever a document is read, so
     * getAsset returns filled fields.
     */
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true) private Asset asset;
    @DatabaseField private String imageUrl;

    public DailyDocument() {
    }

    public DailyDocument(Long id, String label, String url, Daily daily, Asset asset, String imageUrl) {
        this.id = id;
        this.label = label;
        this.url = url;
        this.daily = daily;
        this.asset = asset;
        this.imageUrl = imageUrl;
    }

    public Long getId() { return id; }
    public String getLabel() { return label; }
    public String getTitle() { return label; }
    public String getName() { return label; }
    public String getUrl() { return url; }
    public Daily getDaily() { return daily; }
    public Asset getAsset() { return asset; }
    public void setAsset(Asset asset) { this.asset = asset; }
    public String getImageUrl() { return imageUrl; }
}
