// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * The map controller. This stand-in renders nothing: it keeps the style (sources, layers, images),
 * the camera and the listeners the app registers, projects points with Web Mercator (512 px tiles)
 * around the camera target at the centre of the view, and answers queryRenderedFeatures from the
 * GeoJSON sources of the named layers (layer filters applied).
 */
public final class MapboxMap {
    public static final int TILE_SIZE = 512;
    /** Touch tolerance, in pixels, used by queryRenderedFeatures. */
    private static final float HIT_RADIUS = 24f;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private Style style;
    private CameraPosition cameraPosition = CameraPosition.DEFAULT;
    private double minZoom = 0;
    private double maxZoom = 25.5;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this);
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    // ---- style

    public void setStyle(String uri) {
        setStyle(uri, null);
    }

    /** Replaces the style with an empty one for the uri and reports it loaded. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        style = new Style(uri);
        if (callback != null) {
            callback.onStyleLoaded(style);
        }
    }

    public Style getStyle() {
        return style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Applies the set fields of the position; unset ones (null target, negative zoom …) are kept. */
    public void setCameraPosition(CameraPosition position) {
        CameraPosition current = cameraPosition;
        LatLng target = position.target != null ? position.target : current.target;
        double zoom = position.zoom >= 0 ? clampZoom(position.zoom) : current.zoom;
        double tilt = position.tilt >= 0 ? position.tilt : current.tilt;
        double bearing = position.bearing >= 0 ? position.bearing : current.bearing;
        double[] padding = position.padding != null ? position.padding : current.padding;
        cameraPosition = new CameraPosition(target, zoom, tilt, bearing, padding);
        for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) {
            listener.onCameraMove();
        }
        for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) {
            listener.onCameraIdle();
        }
    }

    public void moveCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public double getMinZoomLevel() {
        return minZoom;
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }

    private double clampZoom(double zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    /** Width of the map view in pixels (0 before layout). */
    public int getWidth() {
        return mapView.getWidth();
    }

    /** Height of the map view in pixels (0 before layout). */
    public int getHeight() {
        return mapView.getHeight();
    }

    // ---- listeners

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.remove(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.remove(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.remove(listener);
    }

    /** Delivers a tap at the point to the click listeners, as a touch on the map would; true if one consumed it. */
    public boolean performClick(LatLng point) {
        for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
            if (listener.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }

    // ---- queries

    /** Features of the layers' GeoJSON sources that pass the layer filter and lie near the point. */
    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        List<Feature> result = new ArrayList<>();
        if (style == null) {
            return result;
        }
        for (String layerId : layerIds) {
            Layer layer = style.getLayer(layerId);
            if (!(layer instanceof SymbolLayer)) {
                continue;
            }
            SymbolLayer symbolLayer = (SymbolLayer) layer;
            Source source = style.getSource(symbolLayer.getSourceId());
            if (!(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(symbolLayer.getFilter())) {
                if (!(feature.geometry() instanceof Point)) {
                    continue;
                }
                Point point = (Point) feature.geometry();
                PointF screen = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
                float dx = screen.x - coordinates.x;
                float dy = screen.y - coordinates.y;
                if (dx * dx + dy * dy <= HIT_RADIUS * HIT_RADIUS) {
                    result.add(feature);
                }
            }
        }
        return result;
    }

    // ---- Web Mercator helpers (fraction of the world, 0..1)

    public static double projectX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    public static double projectY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double unprojectX(double x) {
        return x * 360.0 - 180.0;
    }

    static double unprojectY(double y) {
        double n = Math.PI - 2 * Math.PI * y;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
