// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/** Builds camera updates; a bounds update fits the box into the map view minus the padding. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return map -> cameraPosition;
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).build();
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).zoom(zoom).build();
    }

    public static CameraUpdate zoomTo(final double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft, final int paddingTop,
                                               final int paddingRight, final int paddingBottom) {
        return map -> {
            double width = map.getWidth() - paddingLeft - paddingRight;
            double height = map.getHeight() - paddingTop - paddingBottom;
            double zoom = map.getCameraPosition().zoom;
            double dx = MapboxMap.projectX(bounds.getLonEast()) - MapboxMap.projectX(bounds.getLonWest());
            double dy = MapboxMap.projectY(bounds.getLatSouth()) - MapboxMap.projectY(bounds.getLatNorth());
            if (width > 0 && height > 0 && (dx > 0 || dy > 0)) {
                double scaleX = dx > 0 ? width / (dx * MapboxMap.TILE_SIZE) : Double.MAX_VALUE;
                double scaleY = dy > 0 ? height / (dy * MapboxMap.TILE_SIZE) : Double.MAX_VALUE;
                zoom = Math.log(Math.min(scaleX, scaleY)) / Math.log(2);
            }
            return new CameraPosition.Builder(map.getCameraPosition())
                    .target(bounds.getCenter())
                    .zoom(zoom)
                    .build();
        };
    }
}
