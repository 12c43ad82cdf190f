// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/** Converts between map coordinates and view pixels (camera target at the view centre, north up). */
public class Projection {
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    private double worldSize() {
        return MapboxMap.TILE_SIZE * Math.pow(2, map.getCameraPosition().zoom);
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        LatLng target = camera.target != null ? camera.target : new LatLng();
        double world = worldSize();
        double x = (MapboxMap.projectX(location.getLongitude()) - MapboxMap.projectX(target.getLongitude())) * world;
        double y = (MapboxMap.projectY(location.getLatitude()) - MapboxMap.projectY(target.getLatitude())) * world;
        return new PointF((float) (x + map.getWidth() / 2.0), (float) (y + map.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        LatLng target = camera.target != null ? camera.target : new LatLng();
        double world = worldSize();
        double x = MapboxMap.projectX(target.getLongitude()) + (point.x - map.getWidth() / 2.0) / world;
        double y = MapboxMap.projectY(target.getLatitude()) + (point.y - map.getHeight() / 2.0) / world;
        return new LatLng(MapboxMap.unprojectY(y), MapboxMap.unprojectX(x));
    }

    /** Metres covered by one pixel at the latitude and current zoom. */
    public double getMetersPerPixelAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137.0 / worldSize();
    }
}
