// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Arrays;

/** Where the camera looks: target, zoom, bearing, tilt and padding (left, top, right, bottom). */
public final class CameraPosition {
    public static final CameraPosition DEFAULT = new CameraPosition(new LatLng(), 0, 0, 0, new double[] {0, 0, 0, 0});

    public final LatLng target;
    public final double zoom;
    public final double bearing;
    public final double tilt;
    public final double[] padding;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing, double[] padding) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
        this.padding = padding;
    }

    @Override
    public String toString() {
        return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt
                + ", Padding:" + Arrays.toString(padding);
    }

    /** Fields left unset (null / NaN) keep the map's current value when the position is applied. */
    public static final class Builder {
        private LatLng target;
        private double zoom = -1;
        private double bearing = -1;
        private double tilt = -1;
        private double[] padding;

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            if (previous != null) {
                target = previous.target;
                zoom = previous.zoom;
                bearing = previous.bearing;
                tilt = previous.tilt;
                padding = previous.padding;
            }
        }

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder padding(double[] padding) {
            this.padding = padding;
            return this;
        }

        public Builder padding(double left, double top, double right, double bottom) {
            this.padding = new double[] {left, top, right, bottom};
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing, padding);
        }
    }
}
