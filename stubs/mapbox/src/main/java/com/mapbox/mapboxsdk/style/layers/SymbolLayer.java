// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

/** Icons and text drawn at the features of a source; an optional filter picks the features. */
public class SymbolLayer extends Layer {
    private final String sourceId;
    private Expression filter;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public SymbolLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public Expression getFilter() {
        return filter;
    }
}
