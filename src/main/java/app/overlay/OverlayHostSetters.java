/*
 * Writes an InspirationHolder straight into an OverlayInnerFragment's field, replacing whatever it
 * held.
 */
package app.overlay;

import app.background.InspirationHolder;

public final class OverlayHostSetters {
    public static void setHostValue(OverlayInnerFragment fragment, InspirationHolder value) {
        fragment.inspirationHolder = value;
    }
}
