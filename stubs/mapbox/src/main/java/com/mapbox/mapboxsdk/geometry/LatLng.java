// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.geometry;

/** A latitude/longitude pair in degrees. */
public class LatLng {
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    private double latitude;
    private double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng(LatLng other) {
        this(other.latitude, other.longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Accepts any value, NaN and latitudes beyond ±90 included, whereas the SDK's LatLng throws
     * IllegalArgumentException for them.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Great-circle (haversine) distance to another point, in metres. */
    public double distanceTo(LatLng other) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(other.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
