/*
 * Writes an InspirationHolder straight into an OverlayFragment's field from code outside the
 * fragment.
 */
package app.overlay;

import app.background.InspirationHolder;

import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment;

public final class OverlayFragmentSetters {
    public static void setFragmentValue(OverlayFragment fragment,
                                        InspirationHolder value) {
        // A plain assignment that replaces any holder already set, with no null check.
        fragment.inspirationHolder = value;
    }
}
