// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

/** Look of the user-location puck. */
public class LocationComponentOptions {
    private final boolean pulseEnabled;
    private final String layerBelow;

    LocationComponentOptions(boolean pulseEnabled, String layerBelow) {
        this.pulseEnabled = pulseEnabled;
        this.layerBelow = layerBelow;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public boolean pulseEnabled() {
        return pulseEnabled;
    }

    public String layerBelow() {
        return layerBelow;
    }

    public static final class Builder {
        private boolean pulseEnabled;
        private String layerBelow;

        public Builder pulseEnabled(boolean pulseEnabled) {
            this.pulseEnabled = pulseEnabled;
            return this;
        }

        public Builder layerBelow(String layerBelow) {
            this.layerBelow = layerBelow;
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(pulseEnabled, layerBelow);
        }
    }
}
