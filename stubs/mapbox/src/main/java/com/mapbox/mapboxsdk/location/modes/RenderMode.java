// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.location.modes;

/** How the user-location puck is drawn (values as in the SDK). */
public final class RenderMode {
    public static final int COMPASS = 4;
    public static final int GPS = 8;
    public static final int NORMAL = 18;

    private RenderMode() {
    }
}
