// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.style.layers;

import java.util.Locale;

/** Builds layer property values under the style-spec names. */
public final class PropertyFactory {
    private PropertyFactory() {
    }

    public static PropertyValue<String> iconImage(String value) {
        return new PropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new PropertyValue<>("icon-allow-overlap", value);
    }

    public static PropertyValue<Float[]> iconOffset(Float[] value) {
        return new PropertyValue<>("icon-offset", value);
    }

    public static PropertyValue<String> textField(String value) {
        return new PropertyValue<>("text-field", value);
    }

    public static PropertyValue<String[]> textFont(String[] value) {
        return new PropertyValue<>("text-font", value);
    }

    /** The colour is stored in the style's rgba() form. */
    public static PropertyValue<String> textColor(int value) {
        return new PropertyValue<>("text-color", colorToRgbaString(value));
    }

    public static PropertyValue<Float> textSize(Float value) {
        return new PropertyValue<>("text-size", value);
    }

    public static PropertyValue<Boolean> textAllowOverlap(Boolean value) {
        return new PropertyValue<>("text-allow-overlap", value);
    }

    public static String colorToRgbaString(int color) {
        float alpha = ((color >>> 24) & 0xFF) / 255f;
        return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)",
                (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, alpha);
    }
}
