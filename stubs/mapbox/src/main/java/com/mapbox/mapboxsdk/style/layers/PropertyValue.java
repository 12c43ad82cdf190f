// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.style.layers;

import java.util.Arrays;

/** A named layer property and its value. */
public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "{name=" + name + ", value=" + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value) + "}";
    }
}
