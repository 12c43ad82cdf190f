package galsatia.pgs.com.galsatia.model.inspirations;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import galsatia.pgs.com.galsatia.components.network.model.inspiration.InspirationResponse;
import galsatia.pgs.com.galsatia.model.Itinerary;

/**
 * An inspiration (overlay campaign): either attached to an itinerary (the itinerary's
 * inspiration_id) or saved on its own ("separate"). Its rows come from the overlay row table, or,
 * for one built from a response, from the response itself until it is stored.
 */
@DatabaseTable(tableName = "inspirations")
public class Inspiration implements Serializable {

    @DatabaseField(id = true) private long id;
    @DatabaseField(index = true) private String referenceCode;
    @DatabaseField private String label;
    @DatabaseField private String operatorCode;
    @DatabaseField private String operatorLogo;
    @DatabaseField private Long operatorLogoLastUpdate;
    @DatabaseField private String contactEmail;
    @DatabaseField private String contactPhoneNumber;
    @DatabaseField private Long operatorId;
    @DatabaseField private Long userId;
    @DatabaseField private String firebaseToken;
    @DatabaseField private String topic;
    @DatabaseField private String loginId;
    @DatabaseField private boolean separate;
    @DatabaseField private boolean active;
    @DatabaseField(dataType = DataType.DATE_LONG) private Date createdAt;
    @ForeignCollectionField(foreignFieldName = "inspiration") private ForeignCollection<OverlayRow> rows;
    @ForeignCollectionField(foreignFieldName = "inspiration") private ForeignCollection<Itinerary> itineraries;
    private transient List<OverlayRow> responseRows;

    public Inspiration() {
    }

    /** Copies the response into this (new) inspiration and returns it. */
    public Inspiration fromResponse(InspirationResponse response) {
        if (response.getId() != null) id = response.getId();
        operatorCode = response.getOperatorCode();
        operatorLogo = response.getOperatorLogo();
        operatorLogoLastUpdate = response.getOperatorLogoLastUpdate();
        referenceCode = response.getFullReferenceCode();
        label = response.getLabel();
        contactEmail = response.getContactEmail();
        contactPhoneNumber = response.getContactPhoneNumber();
        responseRows = response.getOverlayRowsSorted();
        return this;
    }

    public Inspiration withOperatorId(Long operatorId) { this.operatorId = operatorId; return this; }
    public Inspiration withUserId(Long userId) { this.userId = userId; return this; }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getReferenceCode() { return referenceCode; }
    public void setReferenceCode(String referenceCode) { this.referenceCode = referenceCode; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getTitle() { return label; }
    public String getOperatorCode() { return operatorCode; }
    public void setOperatorCode(String operatorCode) { this.operatorCode = operatorCode; }
    public String getOperatorLogo() { return operatorLogo; }
    public String getLogo() { return operatorLogo; }
    public Long getOperatorLogoLastUpdate() { return operatorLogoLastUpdate; }
    public String getContactEmail() { return contactEmail; }
    public void setContactEmail(String contactEmail) { this.contactEmail = contactEmail; }
    public String getContactPhoneNumber() { return contactPhoneNumber; }
    public void setContactPhoneNumber(String value) { this.contactPhoneNumber = value; }
    public String getEmail() { return contactEmail; }
    public String getPhone() { return contactPhoneNumber; }
    public Long getOperatorId() { return operatorId; }
    public Long getUserId() { return userId; }
    /** The itinerary it belongs to; a separate inspiration is its own "itinerary" (its id). */
    public long getItineraryId() { Itinerary itinerary = getItinerary(); return itinerary != null ? itinerary.getId() : id; }
    public String getFirebaseToken() { return firebaseToken; }
    public void setFirebaseToken(String firebaseToken) { this.firebaseToken = firebaseToken; }
    public String getToken() { return firebaseToken; }
    /** Push topic of this inspiration: its reference code. */
    public String getTopic() { return topic != null ? topic : referenceCode; }
    public void setTopic(String topic) { this.topic = topic; }
    public String getLoginId() { return loginId; }
    public void setLoginId(String loginId) { this.loginId = loginId; }
    /** Registered for push messages (a token was stored). */
    public boolean getHasFirebaseNotification() { return firebaseToken != null; }
    public boolean isSeparate() { return separate; }
    public void setSeparate(boolean separate) { this.separate = separate; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public Date getCreatedAt() { return createdAt; }
    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }
    /** When it was stored; InspirationUtils.shouldRefresh ages it by this. */
    public Date getDate() { return createdAt; }

    /** The itinerary it is attached to, or null for one saved only on its own. */
    public Itinerary getItinerary() {
        // Copied whole, so the lazy collection's cursor is closed again.
        List<Itinerary> attached = itineraries == null ? new ArrayList<Itinerary>() : new ArrayList<Itinerary>(itineraries);
        return attached.isEmpty() ? null : attached.get(0);
    }

    public List<OverlayRow> getOverlayRows() {
        if (responseRows != null) return responseRows;
        return rows == null ? new ArrayList<OverlayRow>() : new ArrayList<OverlayRow>(rows);
    }

    public List<OverlayRow> getMaps() { return getOverlayRows(); }

    /** Every overlay image is downloaded, so the inspiration can open without the network. */
    public boolean isLocal() {
        for (OverlayRow row : getOverlayRows()) {
            for (OverlayImageDb image : row.getOverlayImageDbs()) {
                if (image.getAsset() == null || image.getAsset().getLocalPath() == null) return false;
            }
        }
        return true;
    }

    /** The overlay rows to show, null when there is nothing to show. */
    public List<OverlayRow> getContent() { List<OverlayRow> rows = getOverlayRows(); return rows.isEmpty() ? null : rows; }

    /** Only an inspiration that is not both attached to an itinerary and saved on its own. */
    public boolean canBeRemoved() { return !separate || getItinerary() == null; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Inspiration)) return false;
        Inspiration that = (Inspiration) o;
        return id == that.id && Objects.equals(referenceCode, that.referenceCode)
                && Objects.equals(label, that.label) && Objects.equals(operatorCode, that.operatorCode)
                && Objects.equals(operatorLogo, that.operatorLogo)
                && Objects.equals(operatorLogoLastUpdate, that.operatorLogoLastUpdate)
                && Objects.equals(contactEmail, that.contactEmail)
                && Objects.equals(contactPhoneNumber, that.contactPhoneNumber)
                && getOverlayRows().equals(that.getOverlayRows());
    }

    @Override
    public int hashCode() { return Objects.hash(id, referenceCode); }

    @Override
    public String toString() { return "Inspiration{id=" + id + ", referenceCode=" + referenceCode + "}"; }
}
