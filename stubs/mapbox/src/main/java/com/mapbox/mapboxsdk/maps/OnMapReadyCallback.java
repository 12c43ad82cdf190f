// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
