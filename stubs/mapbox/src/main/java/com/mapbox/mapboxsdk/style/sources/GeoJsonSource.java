// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A source of GeoJSON features. The SDK copies the data when it is set, so later changes to the
 * app's Feature objects only count once setGeoJson is called again; this stand-in keeps a copy too.
 */
public class GeoJsonSource extends Source {
    private List<Feature> features = Collections.emptyList();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public GeoJsonSource(String id, Feature feature) {
        super(id);
        setGeoJson(feature);
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        List<Feature> copy = new ArrayList<>();
        if (featureCollection != null && featureCollection.features() != null) {
            for (Feature feature : featureCollection.features()) {
                copy.add(Feature.fromJson(feature.toJson()));
            }
        }
        features = copy;
    }

    public void setGeoJson(Feature feature) {
        features = feature == null ? Collections.<Feature>emptyList()
                : Collections.singletonList(Feature.fromJson(feature.toJson()));
    }

    /** The features last set that pass the filter (all of them when it is null). */
    public List<Feature> querySourceFeatures(Expression filter) {
        List<Feature> result = new ArrayList<>();
        for (Feature feature : features) {
            if (filter == null || Boolean.TRUE.equals(filter.evaluate(feature))) {
                result.add(feature);
            }
        }
        return result;
    }
}
