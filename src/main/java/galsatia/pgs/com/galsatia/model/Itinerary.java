/*
 * Holds one trip row plus its clients and locations, which ORMLite fills through the two foreign
 * collections. The response constructor copies the server fields. Dates, sync times, labels and
 * links are then read through getters. Several getters are aliases of one field, and others fall
 * back from an optional field to a related one: the logo time, the background, the language, the
 * update time and the last photo id. Two getters walk the child collections: getDisplayName
 * matches clientName against the clients, and hasNestedItineraries scans the locations. Each walk
 * works on a fresh list copy.
 */
package galsatia.pgs.com.galsatia.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse;
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration;
import galsatia.pgs.com.galsatia.model.location.Location;

/**
 * A trip as stored in the ORMLite database ("itineraries" table). Dates from the server
 * (departureDate / returnDate) are in seconds; sync timestamps are in milliseconds. Column names
 * are the field names, except the id (_id) and the foreign inspiration (inspiration_id), which is
 * what ItineraryDao queries by.
 */
@DatabaseTable(tableName = "itineraries")
public class Itinerary implements Serializable {

    /**
     * Marked id = true rather than generatedId, so the id comes from the response or from setId. A
     * row built from a response without an id keeps 0.
     */
    @DatabaseField(columnName = "_id", id = true) private long id;
    /**
     * Indexed because the reference is used for lookups. The response constructor fills it with
     * the full code.
     */
    @DatabaseField(index = true) private String refNumber;
    @DatabaseField private String fullCode;
    @DatabaseField private String referenceCode;
    @DatabaseField private String passcode;
    @DatabaseField private String type;
    @DatabaseField private String operatorCode;
    @DatabaseField private Long operatorId;
    @DatabaseField private Long userId;
    @DatabaseField private String operatorLogo;
    @DatabaseField private Long operatorLogoLastUpdate;
    @DatabaseField private Long logoLastUpdate;
    @DatabaseField private String destination;
    @DatabaseField private String travelerName;
    @DatabaseField private Long departureDate;
    @DatabaseField private Long returnDate;
    @DatabaseField private String timeZone;
    @DatabaseField private String photo;
    @DatabaseField private Long photoLastUpdate;
    @DatabaseField private Long backgroundLastUpdate;
    @DatabaseField private String inspirationImage;
    @DatabaseField private String homeScreenDescription;
    @DatabaseField private String holidayType;
    @DatabaseField private String subtitle;
    @DatabaseField private String destinationDocumentsLabel;
    @DatabaseField private String travelDocumentsLabel;
    @DatabaseField private boolean hideDays;
    @DatabaseField private String leadName;
    @DatabaseField private String leadSurname;
    @DatabaseField private String overviewLabel;
    @DatabaseField private String myJournalLabel;
    @DatabaseField private boolean operatorUserFeatureSbi;
    @DatabaseField private boolean operatorUserFeatureNotifications;
    @DatabaseField private boolean requirePersonalDetails;
    @DatabaseField private String longDescription;
    @DatabaseField private String shortDescription;
    @DatabaseField private String analyticsId;
    @DatabaseField private String temperatureScale;
    @DatabaseField private String dndCutOffTime;
    @DatabaseField private String defaultTime;
    @DatabaseField private String language;
    @DatabaseField private String loginId;
    @DatabaseField private String gcmRegisterId;
    @DatabaseField private Long flightsUpdateDate;
    @DatabaseField private Long weatherUpdateDate;
    @DatabaseField private String clientName;
    @DatabaseField private String clientId;
    /**
     * foreignAutoRefresh loads the whole Inspiration row when an itinerary is read. A stub set
     * through setInspirationId carries only the id until the row is read again.
     */
    @DatabaseField(columnName = "inspiration_id", foreign = true, foreignAutoRefresh = true)
    private Inspiration inspiration;
    @DatabaseField private boolean hasInspiration;
    /**
     * Starts as true for objects built in code; ORMLite overwrites it with the stored column value
     * when it loads a row.
     */
    @DatabaseField private boolean hasRecommendations = true;
    @DatabaseField private boolean isExternal;
    /**
     * Defaults to true in the same way as hasRecommendations.
     */
    @DatabaseField private boolean journalEditable = true;
    @DatabaseField private boolean dailyJournalDisabled;
    /**
     * DATE_LONG stores the Date as a millisecond number, not as text.
     */
    @DatabaseField(dataType = DataType.DATE_LONG) private Date createdAt;
    @DatabaseField private Long lastSync;
    @DatabaseField private Long updatedAt;
    /**
     * Primitive long, where 0 means "not set"; getLastUpdate then falls back to lastSync.
     */
    @DatabaseField private long lastUpdate;
    @DatabaseField private Long parentItineraryId;
    @DatabaseField private Long destinationId;
    @DatabaseField private Long lastPhotoId;
    @DatabaseField private Long backgroundId;
    @DatabaseField private long version;
    @DatabaseField private boolean autoOpeningEnabled;
    /**
     * Boxed Boolean, so it can be null when the server never said; callers of isDeleted must
     * handle null as well as true and false.
     */
    @DatabaseField private Boolean deleted;
    @DatabaseField private boolean root;
    @DatabaseField private boolean rootNested;
    /**
     * Filled by ORMLite through Client.itinerary when the row is loaded. Objects built with either
     * constructor leave it null, and toList turns null into an empty list.
     */
    @ForeignCollectionField(foreignFieldName = "itinerary") private ForeignCollection<Client> clients;
    /**
     * Filled the same way through Location.itinerary.
     */
    @ForeignCollectionField(foreignFieldName = "itinerary") private ForeignCollection<Location> locations;

    /**
     * ORMLite needs this no-arg constructor to build rows read from the database.
     */
    public Itinerary() {
    }

    /** A new row from the server's answer; ItineraryDao.updateFromResponse refreshes it later. */
    public Itinerary(ItineraryResponse response) {
        // The id is left at 0 when the response has none.
        if (response.getId() != null) id = response.getId();
        fullCode = response.getFullCode();
        // The reference starts as the full code; setRefNumber can change it later.
        refNumber = fullCode;
        referenceCode = response.getReferenceCode();
        passcode = response.getPasscode();
        type = response.getType();
        operatorCode = response.getOperatorCode();
        operatorLogo = response.getOperatorLogo();
        operatorLogoLastUpdate = response.getOperatorLogoLastUpdate();
        destination = response.getDestination();
        travelerName = response.getTravelerName();
        departureDate = response.getDepartureDate();
        returnDate = response.getReturnDate();
        // Spaces are stripped, so "GMT +2" becomes "GMT+2"; a null zone stays null.
        timeZone = response.getTimeZone() == null ? null : response.getTimeZone().replace(" ", "");
        photo = response.getPhoto();
        photoLastUpdate = response.getPhotoLastUpdate();
        homeScreenDescription = response.getHomeScreenDescription();
        holidayType = response.getHolidayType();
        hideDays = response.isHideDays();
        overviewLabel = response.getOverviewLabel();
        myJournalLabel = response.getMyJournalLabel();
        operatorUserFeatureSbi = response.isOperatorUserFeatureSbi();
        operatorUserFeatureNotifications = response.isOperatorUserFeatureNotifications();
        requirePersonalDetails = response.getRequirePersonalDetails();
        leadName = response.getLeadName();
        leadSurname = response.getLeadSurname();
        destinationDocumentsLabel = response.getDestinationDocumentsLabel();
        travelDocumentsLabel = response.getTravelDocumentsLabel();
        longDescription = response.getLongDescription();
        shortDescription = response.getShortDescription();
        temperatureScale = response.getTemperatureScale();
        dndCutOffTime = response.getDndCutOffTime();
        // Fields this constructor does not touch, such as clientName, inspiration, lastSync and
        // version, keep their Java defaults or the initialisers above.
        autoOpeningEnabled = response.isAutoopeningEnabled();
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getRefNumber() { return refNumber; }
    public void setRefNumber(String refNumber) { this.refNumber = refNumber; }
    public String getFullCode() { return fullCode; }
    public void setFullCode(String fullCode) { this.fullCode = fullCode; }
    public String getReferenceCode() { return referenceCode; }
    public void setReferenceCode(String referenceCode) { this.referenceCode = referenceCode; }
    public String getPasscode() { return passcode; }
    public void setPasscode(String passcode) { this.passcode = passcode; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /** Same as type ("stay", "inspiration", …). */
    public String getItineraryType() { return type; }
    /**
     * An exact, case-sensitive match written constant-first, so a null type gives false instead of
     * throwing.
     */
    public boolean isStay() { return "stay".equals(type); }
    public String getOperatorCode() { return operatorCode; }
    public void setOperatorCode(String operatorCode) { this.operatorCode = operatorCode; }
    /** The operator part of a reference ("ABC" in "ABC-123"). */
    public String getOperatorName() { return operatorCode; }
    public Long getOperatorId() { return operatorId; }
    public void setOperatorId(Long operatorId) { this.operatorId = operatorId; }
    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public String getOperatorLogo() { return operatorLogo; }
    public String getLogoUrl() { return operatorLogo; }
    /**
     * Changes this object and returns it for chaining; no copy is made.
     */
    public Itinerary withOperatorLogo(String operatorLogo) { this.operatorLogo = operatorLogo; return this; }
    public Long getOperatorLogoLastUpdate() { return operatorLogoLastUpdate; }
    public void setOperatorLogoLastUpdate(Long value) { this.operatorLogoLastUpdate = value; }
    /** Last update of the logo file that was downloaded. */
    public Long getLogoLastUpdate() { return logoLastUpdate != null ? logoLastUpdate : operatorLogoLastUpdate; }
    public void setLogoLastUpdate(Long logoLastUpdate) { this.logoLastUpdate = logoLastUpdate; }
    public String getDestination() { return destination; }
    public void setDestination(String destination) { this.destination = destination; }
    public String getTravelerName() { return travelerName; }
    public void setTravelerName(String travelerName) { this.travelerName = travelerName; }
    public Long getDepartureDate() { return departureDate; }
    public void setDepartureDate(Long departureDate) { this.departureDate = departureDate; }
    public Long getReturnDate() { return returnDate; }
    public void setReturnDate(Long returnDate) { this.returnDate = returnDate; }
    /** Start of the trip in seconds (the departure date). */
    public Long getStartDate() { return departureDate; }
    /** End of the trip in seconds (the return date). */
    public Long getEndDate() { return returnDate; }
    public Long getStartTimestamp() { return departureDate; }
    public Long getEndTimestamp() { return returnDate; }
    /**
     * True only when both ends are set. One date alone counts as no dates.
     */
    public boolean getHasDates() { return departureDate != null && returnDate != null; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public String getTimezone() { return timeZone; }
    public String getTimeZoneId() { return timeZone; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    /**
     * The inspiration image wins over the trip photo when both are set.
     */
    public String getBackgroundUrl() { return inspirationImage != null ? inspirationImage : photo; }
    /**
     * The stored background time wins; otherwise the photo's time is used, in step with
     * getBackgroundUrl's fallback to the photo.
     */
    public Long getBackgroundLastUpdate() { return backgroundLastUpdate != null ? backgroundLastUpdate : photoLastUpdate; }
    public void setBackgroundLastUpdate(Long value) { this.backgroundLastUpdate = value; }
    public Itinerary withInspirationImage(String inspirationImage) { this.inspirationImage = inspirationImage; return this; }
    public String getHomeScreenDescription() { return homeScreenDescription; }
    public void setHomeScreenDescription(String value) { this.homeScreenDescription = value; }
    public String getHolidayType() { return holidayType; }
    public void setHolidayType(String holidayType) { this.holidayType = holidayType; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getDestinationDocumentsLabel() { return destinationDocumentsLabel; }
    public void setDestinationDocumentsLabel(String value) { this.destinationDocumentsLabel = value; }
    public String getTravelDocumentsLabel() { return travelDocumentsLabel; }
    public void setTravelDocumentsLabel(String value) { this.travelDocumentsLabel = value; }
    public boolean getHideDays() { return hideDays; }
    public void setHideDays(boolean hideDays) { this.hideDays = hideDays; }
    public String getLeadName() { return leadName; }
    public void setLeadName(String leadName) { this.leadName = leadName; }
    public String getLeadSurname() { return leadSurname; }
    public void setLeadSurname(String leadSurname) { this.leadSurname = leadSurname; }
    public String getOverviewLabel() { return overviewLabel; }
    public void setOverviewLabel(String overviewLabel) { this.overviewLabel = overviewLabel; }
    public String getMyJournalLabel() { return myJournalLabel; }
    public void setMyJournalLabel(String myJournalLabel) { this.myJournalLabel = myJournalLabel; }
    public boolean getOperatorUserFeatureSbi() { return operatorUserFeatureSbi; }
    public void setOperatorUserFeatureSbi(boolean value) { this.operatorUserFeatureSbi = value; }
    public boolean isOperatorUserFeatureSbi() { return operatorUserFeatureSbi; }
    /**
     * Alias of the SBI feature flag; getOperatorUserFeatureSbi and isOperatorUserFeatureSbi return
     * the same field.
     */
    public boolean getSbiEnabled() { return operatorUserFeatureSbi; }
    public boolean getOperatorUserFeatureNotifications() { return operatorUserFeatureNotifications; }
    public void setOperatorUserFeatureNotifications(boolean value) { this.operatorUserFeatureNotifications = value; }
    public boolean getRequirePersonalDetails() { return requirePersonalDetails; }
    public void setRequirePersonalDetails(boolean value) { this.requirePersonalDetails = value; }
    public String getLongDescription() { return longDescription; }
    public void setLongDescription(String longDescription) { this.longDescription = longDescription; }
    public String getShortDescription() { return shortDescription; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
    public String getAnalyticsId() { return analyticsId; }
    public void setAnalyticsId(String analyticsId) { this.analyticsId = analyticsId; }
    public String getTemperatureScale() { return temperatureScale; }
    public void setTemperatureScale(String temperatureScale) { this.temperatureScale = temperatureScale; }
    public String getDndCutOffTime() { return dndCutOffTime; }
    public void setDndCutOffTime(String dndCutOffTime) { this.dndCutOffTime = dndCutOffTime; }
    /** Time of day ("HH:mm") used for stay dates; null means the caller's default. */
    public String getDefaultTime() { return defaultTime; }
    public void setDefaultTime(String defaultTime) { this.defaultTime = defaultTime; }
    /** Language of the trip; the device language until the server tells another one. */
    public String getLanguage() { return language != null ? language : Locale.getDefault().getLanguage(); }
    public void setLanguage(String language) { this.language = language; }
    /**
     * Alias of getLanguage, including its device-locale fallback.
     */
    public String getLocale() { return getLanguage(); }
    public String getLoginId() { return loginId; }
    public void setLoginId(String loginId) { this.loginId = loginId; }
    public String getGcmRegisterId() { return gcmRegisterId; }
    public void setGcmRegisterId(String gcmRegisterId) { this.gcmRegisterId = gcmRegisterId; }
    public Long getFlightsUpdateDate() { return flightsUpdateDate; }
    public Long getWeatherUpdateDate() { return weatherUpdateDate; }
    public String getClientName() { return clientName; }
    public void setClientName(String clientName) { this.clientName = clientName; }
    /** The traveller picked on home: a client is known by its full name (Client.id), stored as clientName. */
    public String getClientId() { return clientName; }
    public void setClientId(String clientId) { this.clientName = clientId; }
    /** Title shown for the trip: the destination, else the reference. */
    public String getTitle() { return destination != null && !destination.isEmpty() ? destination : refNumber; }
    public String getName() { return getTitle(); }
    public String getLabel() { return getTitle(); }
    /** The chosen client's friendly name, else the client name, else the lead name. */
    public String getDisplayName() {
        if (clientName != null && !clientName.isEmpty()) {
            for (Client client : getClients()) {
                if (clientName.equals(client.getFullname()) && client.getFriendlyName() != null
                        && !client.getFriendlyName().isEmpty()) return client.getFriendlyName();
            }
            return clientName;
        }
        return travelerName != null ? travelerName : leadName;
    }
    public Inspiration getInspiration() { return inspiration; }
    public void setInspiration(Inspiration inspiration) { this.inspiration = inspiration; }
    /**
     * Null when no inspiration is linked.
     */
    public Long getInspirationId() { return inspiration == null ? null : inspiration.getId(); }
    /** Links the inspiration row with that id (or none for null). */
    public void setInspirationId(Long inspirationId) {
        if (inspirationId == null) {
            inspiration = null;
        } else {
            Inspiration linked = new Inspiration();
            linked.setId(inspirationId);
            inspiration = linked;
        }
    }
    public boolean getHasInspiration() { return hasInspiration; }
    public void setHasInspiration(boolean hasInspiration) { this.hasInspiration = hasInspiration; }
    public boolean getHasRecommendations() { return hasRecommendations; }
    public void setHasRecommendations(boolean value) { this.hasRecommendations = value; }
    public boolean isExternal() { return isExternal; }
    public void setExternal(boolean external) { this.isExternal = external; }
    public boolean isJournalEditable() { return journalEditable; }
    public void setJournalEditable(boolean value) { this.journalEditable = value; }
    public boolean isDailyJournalDisabled() { return dailyJournalDisabled; }
    public void setDailyJournalDisabled(boolean value) { this.dailyJournalDisabled = value; }
    public Date getCreatedAt() { return createdAt; }
    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }
    public Long getLastSync() { return lastSync; }
    public void setLastSync(Long lastSync) { this.lastSync = lastSync; }
    /** Millis of the last successful refresh, null before the first one. */
    public Long getLastRefreshTimestamp() { return lastSync; }
    /**
     * A missing lastSync reads as 0, so a trip never refreshed sorts as oldest.
     */
    public long getLastUpdated() { return lastSync == null ? 0L : lastSync; }
    /**
     * Order of fallbacks: a non-zero lastUpdate, then lastSync, then 0. With lastUpdate 0 and
     * lastSync 5000, the result is 5000.
     */
    public long getLastUpdate() { return lastUpdate != 0L ? lastUpdate : getLastUpdated(); }
    public void setLastUpdate(long lastUpdate) { this.lastUpdate = lastUpdate; }
    public Long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }
    public Long getParentItineraryId() { return parentItineraryId; }
    public void setParentItineraryId(Long parentItineraryId) { this.parentItineraryId = parentItineraryId; }
    public Long getDestinationId() { return destinationId; }
    /** Id of the photo last shown for the trip days (DailyRepository). */
    /** The day the daily dates count from (DailyRepository.getDailyViewModels): the departure date unless set. */
    public Long getLastPhotoId() { return lastPhotoId != null ? lastPhotoId : departureDate; }
    public void setLastPhotoId(Long lastPhotoId) { this.lastPhotoId = lastPhotoId; }
    /** Id of the asset holding the background picture. */
    public Long getBackgroundId() { return backgroundId; }
    public void setBackgroundId(Long backgroundId) { this.backgroundId = backgroundId; }
    /** Grows by one with every refresh stored (ItineraryDao.updateFromResponse). */
    public long getVersion() { return version; }
    public void setVersion(long version) { this.version = version; }
    public boolean getAutoOpeningEnabled() { return autoOpeningEnabled; }
    public void setAutoOpeningEnabled(boolean value) { this.autoOpeningEnabled = value; }
    /** The overlay (inspiration) opened by itself when its notification is due; null when off. */
    public Inspiration getAutoOpening() { return autoOpeningEnabled ? inspiration : null; }
    /** Removed on the server (a nested trip no longer offered). */
    public Boolean isDeleted() { return deleted; }
    public void setDeleted(Boolean deleted) { this.deleted = deleted; }
    /** A stay whose return date has passed can no longer be edited. */
    public boolean isLocked() { return returnDate != null && returnDate * 1000L < System.currentTimeMillis(); }
    public void setDestinationId(Long destinationId) { this.destinationId = destinationId; }
    public boolean isRoot() { return root; }
    public boolean getRoot() { return root; }
    public void setRoot(boolean root) { this.root = root; }
    public boolean getRootNested() { return rootNested; }
    public void setRootNested(boolean rootNested) { this.rootNested = rootNested; }
    /** Opened from a location of another itinerary. */
    public boolean isNested() { return parentItineraryId != null; }
    /** True when one of the locations leads to a nested itinerary. */
    public boolean hasNestedItineraries() {
        // Iterates a copy of the locations. The first location with a nested itinerary id ends the
        // scan with true, and no locations give false.
        for (Location location : getLocations()) {
            if (location.getNestedItineraryId() != null) return true;
        }
        return false;
    }
    /**
     * Returns a new list on each call, so adding to or removing from it does not change the stored
     * clients.
     */
    public List<Client> getClients() { return toList(clients); }
    public List<Location> getLocations() { return toList(locations); }

    /**
     * Copies the collection so callers never hold the ORMLite collection itself, and null becomes
     * an empty list.
     */
    private static <T> List<T> toList(Collection<T> collection) {
        return collection == null ? new ArrayList<T>() : new ArrayList<T>(collection);
    }

    @Override
    public String toString() {
        // Prints only id, refNumber and type, so log lines leave out the codes and personal
        // fields.
        return "Itinerary{id=" + id + ", refNumber=" + refNumber + ", type=" + type + "}";
    }
}
