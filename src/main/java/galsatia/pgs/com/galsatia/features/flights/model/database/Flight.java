/*
 * Holds one flight both as an ORMLite row of the flights table and as a Parcelable, filled from a
 * FlightJson by the converting constructor. That constructor copies the top-level fields, and
 * copies the map and each airport point only when they are present, turning their second
 * timestamps into milliseconds. The getters turn absent times and offsets into zero and fall back
 * from estimates to schedules and from city names to airport codes, so views read plain values.
 * The parcel writer and the private parcel constructor must handle the same fields in the same
 * order.
 */
package galsatia.pgs.com.galsatia.features.flights.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import galsatia.pgs.com.galsatia.components.network.model.flights.FlightJson;
import galsatia.pgs.com.galsatia.components.network.model.flights.FlightPoint;
import galsatia.pgs.com.galsatia.model.Itinerary;

/**
 * A flight of a flight alert, stored per itinerary (and day, daily_id). The server sends epoch
 * seconds; times are kept here in milliseconds. Airport offsets are in hours. The map picture is
 * the asset assetId.
 */
@DatabaseTable(tableName = "flights")
public class Flight implements Parcelable {

    /**
     * This is the row key, set from the server's id rather than generated by the database.
     */
    @DatabaseField(id = true) private Integer id;
    /**
     * Stays null when the flight is built without an itinerary.
     */
    @DatabaseField(columnName = "itinerary_id") private Long itineraryId;
    @DatabaseField(columnName = "daily_id") private Long dailyId;
    @DatabaseField private String status;
    /**
     * Copied unchanged from the JSON: unlike the airport timestamps, it is not multiplied by 1000.
     */
    @DatabaseField private Long lastUpdate;
    @DatabaseField private String referenceNumber;
    @DatabaseField private String airlineCode;
    @DatabaseField private String airlineName;
    @DatabaseField private String flightNumber;
    @DatabaseField private String mapUrl;
    /**
     * Also copied unchanged, with no seconds-to-milliseconds conversion.
     */
    @DatabaseField private Long mapLastUpdate;
    /**
     * The JSON constructor never sets this; only setAssetId or a parcel fills it.
     */
    @DatabaseField private Integer assetId;
    @DatabaseField private String departureAirportCode;
    @DatabaseField private String departureAirportName;
    @DatabaseField private String departureCityName;
    /**
     * Held in milliseconds; null when the server sent no time.
     */
    @DatabaseField private Long departureScheduledTimestamp;
    @DatabaseField private Long departureEstimatedTimestamp;
    /**
     * Null when unknown; the getters report 0.0 in that case.
     */
    @DatabaseField private Double departureUtcOffset;
    @DatabaseField private String departureTerminal;
    @DatabaseField private String departureGate;
    @DatabaseField private String arrivalAirportCode;
    @DatabaseField private String arrivalAirportName;
    @DatabaseField private String arrivalCityName;
    @DatabaseField private Long arrivalScheduledTimestamp;
    @DatabaseField private Long arrivalEstimatedTimestamp;
    @DatabaseField private Double arrivalUtcOffset;
    @DatabaseField private String arrivalTerminal;
    @DatabaseField private String arrivalGate;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills the fields.
     */
    public Flight() {
    }

    /**
     * json must not be null. A null itinerary is allowed and leaves itineraryId null.
     */
    public Flight(FlightJson json, Itinerary itinerary) {
        id = json.getId();
        itineraryId = itinerary == null ? null : itinerary.getId();
        dailyId = json.getDailyId();
        status = json.getStatus();
        lastUpdate = json.getLastUpdate();
        referenceNumber = json.getReferenceNumber();
        airlineCode = json.getAirlineCode();
        airlineName = json.getAirlineName();
        flightNumber = json.getFlightNumber();
        // With no map object, both map fields stay null.
        if (json.getMap() != null) {
            mapUrl = json.getMap().getUrl();
            mapLastUpdate = json.getMap().getLastUpdate();
        }
        // A missing departure leaves every departure field null, which the getters then read as 0
        // ms, 0.0 h or a null name.
        FlightPoint departure = json.getDeparture();
        if (departure != null) {
            departureAirportCode = departure.getAirportCode();
            departureAirportName = departure.getAirportName();
            departureCityName = departure.getCityName();
            // For example, 1700000000 s from the server becomes 1700000000000 ms here, and a null
            // stays null.
            departureScheduledTimestamp = toMillis(departure.getScheduledTimestamp());
            departureEstimatedTimestamp = toMillis(departure.getEstimatedTimestamp());
            departureUtcOffset = departure.getAirportTimeOffset();
            departureTerminal = departure.getTerminal();
            departureGate = departure.getGate();
        }
        FlightPoint arrival = json.getArrival();
        // Same handling as the departure point, for the arrival side.
        if (arrival != null) {
            arrivalAirportCode = arrival.getAirportCode();
            arrivalAirportName = arrival.getAirportName();
            arrivalCityName = arrival.getCityName();
            arrivalScheduledTimestamp = toMillis(arrival.getScheduledTimestamp());
            arrivalEstimatedTimestamp = toMillis(arrival.getEstimatedTimestamp());
            arrivalUtcOffset = arrival.getAirportTimeOffset();
            arrivalTerminal = arrival.getTerminal();
            arrivalGate = arrival.getGate();
        }
    }

    /**
     * Converts seconds to milliseconds and passes null through: 90 s gives 90000L. The product is
     * a long, so it fits for inputs up to about 9.2e15 seconds.
     */
    private static Long toMillis(Long seconds) {
        return seconds == null ? null : seconds * 1000L;
    }

    /**
     * Unboxes with 0 for null, so a missing time reads as the epoch start instead of throwing.
     */
    private static long orZero(Long value) {
        return value == null ? 0L : value;
    }

    public Integer getId() { return id; }
    /**
     * Returns the same value as getId.
     */
    public Integer getFlightId() { return id; }
    public Long getItineraryId() { return itineraryId; }
    public Long getDailyId() { return dailyId; }
    public String getStatus() { return status; }
    public Long getLastUpdate() { return lastUpdate; }
    public String getReferenceNumber() { return referenceNumber; }
    public String getAirlineCode() { return airlineCode; }
    public String getAirlineName() { return airlineName; }
    public String getFlightNumber() { return flightNumber; }
    /**
     * Returns the same value as getFlightNumber.
     */
    public String getNumber() { return flightNumber; }
    /** Shown after the flight number: the status the airline reported, if any. */
    public String getFlightNumberSuffix() { return status == null || status.isEmpty() ? "" : " (" + status + ")"; }
    /** "TP1337". */
    public String getName() { return (airlineCode == null ? "" : airlineCode) + (flightNumber == null ? "" : flightNumber); }
    /**
     * The map's URL, or null when the JSON had no map.
     */
    public String getMapUrl() { return mapUrl; }
    public Long getMapLastUpdate() { return mapLastUpdate; }
    public Integer getAssetId() { return assetId; }
    public void setAssetId(Integer assetId) { this.assetId = assetId; }
    /**
     * Returns the same field as getAssetId.
     */
    public Integer getMapAssetId() { return assetId; }
    public String getDepartureAirportCode() { return departureAirportCode; }
    public String getDepartureAirportName() { return departureAirportName; }
    public String getDepartureCityName() { return departureCityName; }
    /**
     * Returns the city name when it is non-null, else the airport code. An empty city name is
     * still returned as it is, and the result is null only when both are null.
     */
    public String getOrigin() { return departureCityName != null ? departureCityName : departureAirportCode; }
    public String getOriginName() { return getOrigin(); }
    public String getDepartureTerminal() { return departureTerminal; }
    public String getDepartureGate() { return departureGate; }
    /**
     * Returns 0.0 when the offset is unknown, which cannot be told apart from an airport that
     * really has a zero offset.
     */
    public double getDepartureUtcOffset() { return departureUtcOffset == null ? 0.0 : departureUtcOffset; }
    public double getDepartureTimezoneOffset() { return getDepartureUtcOffset(); }
    /**
     * Uses the departure airport's offset, not the arrival's.
     */
    public double getTimezoneOffset() { return getDepartureUtcOffset(); }
    public String getArrivalAirportCode() { return arrivalAirportCode; }
    public String getArrivalAirportName() { return arrivalAirportName; }
    public String getArrivalCityName() { return arrivalCityName; }
    /**
     * Same fallback as getOrigin, for the arrival side.
     */
    public String getDestination() { return arrivalCityName != null ? arrivalCityName : arrivalAirportCode; }
    public String getDestinationName() { return getDestination(); }
    public String getArrivalTerminal() { return arrivalTerminal; }
    public String getArrivalGate() { return arrivalGate; }
    /**
     * Returns 0.0 when unknown, as on the departure side.
     */
    public double getArrivalUtcOffset() { return arrivalUtcOffset == null ? 0.0 : arrivalUtcOffset; }
    public double getArrivalTimezoneOffset() { return getArrivalUtcOffset(); }
    /** Scheduled departure in ms. */
    public long getScheduledDepartureTime() { return orZero(departureScheduledTimestamp); }
    /**
     * Returns 0 when no scheduled arrival was received.
     */
    public long getScheduledArrivalTime() { return orZero(arrivalScheduledTimestamp); }
    /**
     * Returns the scheduled time, never the estimate.
     */
    public long getDepartureTimestamp() { return getScheduledDepartureTime(); }
    /** Expected departure in ms: the estimate when there is one. */
    public long getDepartureTime() { return departureEstimatedTimestamp != null ? departureEstimatedTimestamp : getScheduledDepartureTime(); }
    /**
     * Returns the scheduled arrival; the estimate is read only by getArrivalEndTime.
     */
    public long getArrivalTime() { return getScheduledArrivalTime(); }
    /** Expected arrival in ms: the estimate when there is one. */
    public long getArrivalEndTime() { return arrivalEstimatedTimestamp != null ? arrivalEstimatedTimestamp : getScheduledArrivalTime(); }
    /** Check-in closes at the scheduled departure at the latest. */
    public long getCheckinDeadline() { return getScheduledDepartureTime(); }

    /**
     * For id 5, airline code "TP" and number "1337", this gives "Flight{id=5, TP1337}".
     */
    @Override
    public String toString() { return "Flight{id=" + id + ", " + getName() + "}"; }

    /**
     * The parcel holds no file descriptors, so it has no special contents to report.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Boxed fields go through writeValue and Strings through writeString, so nulls are kept in
     * both cases. The order here is the read order in Flight(Parcel): a new field must go in at
     * the same place in both.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(id); out.writeValue(itineraryId); out.writeValue(dailyId); out.writeString(status);
        out.writeValue(lastUpdate); out.writeString(referenceNumber); out.writeString(airlineCode);
        out.writeString(airlineName); out.writeString(flightNumber); out.writeString(mapUrl);
        out.writeValue(mapLastUpdate); out.writeValue(assetId);
        out.writeString(departureAirportCode); out.writeString(departureAirportName); out.writeString(departureCityName);
        out.writeValue(departureScheduledTimestamp); out.writeValue(departureEstimatedTimestamp);
        out.writeValue(departureUtcOffset); out.writeString(departureTerminal); out.writeString(departureGate);
        out.writeString(arrivalAirportCode); out.writeString(arrivalAirportName); out.writeString(arrivalCityName);
        out.writeValue(arrivalScheduledTimestamp); out.writeValue(arrivalEstimatedTimestamp);
        out.writeValue(arrivalUtcOffset); out.writeString(arrivalTerminal); out.writeString(arrivalGate);
    }

    /**
     * Reads the fields back in exactly the write order. Each cast relies on writeValue having
     * stored the same boxed type (Integer, Long or Double) at that position.
     */
    private Flight(Parcel in) {
        ClassLoader cl = Flight.class.getClassLoader();
        id = (Integer) in.readValue(cl); itineraryId = (Long) in.readValue(cl); dailyId = (Long) in.readValue(cl);
        status = in.readString(); lastUpdate = (Long) in.readValue(cl); referenceNumber = in.readString();
        airlineCode = in.readString(); airlineName = in.readString(); flightNumber = in.readString();
        mapUrl = in.readString(); mapLastUpdate = (Long) in.readValue(cl); assetId = (Integer) in.readValue(cl);
        departureAirportCode = in.readString(); departureAirportName = in.readString(); departureCityName = in.readString();
        departureScheduledTimestamp = (Long) in.readValue(cl); departureEstimatedTimestamp = (Long) in.readValue(cl);
        departureUtcOffset = (Double) in.readValue(cl); departureTerminal = in.readString(); departureGate = in.readString();
        arrivalAirportCode = in.readString(); arrivalAirportName = in.readString(); arrivalCityName = in.readString();
        arrivalScheduledTimestamp = (Long) in.readValue(cl); arrivalEstimatedTimestamp = (Long) in.readValue(cl);
        arrivalUtcOffset = (Double) in.readValue(cl); arrivalTerminal = in.readString(); arrivalGate = in.readString();
    }

    /**
     * Parcelable requires this factory. It builds single flights through the private parcel
     * constructor, and arrays of the requested size whose slots start as null.
     */
    public static final Creator<Flight> CREATOR = new Creator<Flight>() {
        @Override
        public Flight createFromParcel(Parcel in) { return new Flight(in); }

        @Override
        public Flight[] newArray(int size) { return new Flight[size]; }
    };
}
