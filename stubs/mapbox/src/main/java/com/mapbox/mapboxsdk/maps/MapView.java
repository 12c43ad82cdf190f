// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * The map view. This stand-in draws nothing; it owns one {@link MapboxMap}, hands it to
 * getMapAsync callbacks, keeps the lifecycle state it is told and saves/restores the camera.
 */
public class MapView extends FrameLayout {
    private static final String STATE_LAT = "mapbox_camera_lat";
    private static final String STATE_LON = "mapbox_camera_lon";
    private static final String STATE_ZOOM = "mapbox_camera_zoom";

    /** Lifecycle states the view has been moved through. */
    public enum State { INITIAL, CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

    private final MapboxMap mapboxMap = new MapboxMap(this);
    private State state = State.INITIAL;
    private boolean lowMemory;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (state != State.DESTROYED) {
            callback.onMapReady(mapboxMap);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        state = State.CREATED;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            mapboxMap.setCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(savedInstanceState.getDouble(STATE_LAT), savedInstanceState.getDouble(STATE_LON)))
                    .zoom(savedInstanceState.getDouble(STATE_ZOOM))
                    .build());
        }
    }

    public void onStart() { state = State.STARTED; }
    public void onResume() { state = State.RESUMED; }
    public void onPause() { state = State.PAUSED; }
    public void onStop() { state = State.STOPPED; }
    public void onDestroy() { state = State.DESTROYED; }
    public void onLowMemory() { lowMemory = true; }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        if (camera.target != null) {
            outState.putDouble(STATE_LAT, camera.target.getLatitude());
            outState.putDouble(STATE_LON, camera.target.getLongitude());
        }
        outState.putDouble(STATE_ZOOM, camera.zoom);
    }

    public State getState() {
        return state;
    }

    public boolean isDestroyed() {
        return state == State.DESTROYED;
    }

    public boolean hasReceivedLowMemory() {
        return lowMemory;
    }
}
