// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

/** What the location component is activated with: a context, a loaded style and the puck options. */
public class LocationComponentActivationOptions {
    private final Context context;
    private final Style style;
    private final LocationComponentOptions locationComponentOptions;

    LocationComponentActivationOptions(Context context, Style style, LocationComponentOptions options) {
        this.context = context;
        this.style = style;
        this.locationComponentOptions = options;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder(context, style);
    }

    public Context context() {
        return context;
    }

    public Style style() {
        return style;
    }

    public LocationComponentOptions locationComponentOptions() {
        return locationComponentOptions;
    }

    public static final class Builder {
        private final Context context;
        private final Style style;
        private LocationComponentOptions options;

        Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public Builder locationComponentOptions(LocationComponentOptions options) {
            this.options = options;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(context, style, options);
        }
    }
}
