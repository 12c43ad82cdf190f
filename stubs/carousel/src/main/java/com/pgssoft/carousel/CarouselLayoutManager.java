// Stand-in for the carousel layout manager library class of the same name (com.pgssoft.carousel,
// not served by a registry here). Only the members the app calls.
package com.pgssoft.carousel;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list layout whose item nearest the middle of the list is the centre item; the carousel snaps
 * to it by scrolling getOffsetCenterView() pixels.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    public CarouselLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    /** The child nearest to the middle of the list, or null when there is none. */
    public View getCenterView() {
        int middle = getOrientation() == VERTICAL ? getHeight() / 2 : getWidth() / 2;
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            int childMiddle = getOrientation() == VERTICAL
                    ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
            int distance = Math.abs(childMiddle - middle);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    /** Adapter position of the centre item, or RecyclerView.NO_POSITION. */
    public int getCenterItemPosition() {
        View center = getCenterView();
        return center == null ? RecyclerView.NO_POSITION : getPosition(center);
    }

    /** Pixels to scroll so that the centre item sits exactly in the middle of the list. */
    public int getOffsetCenterView() {
        View center = getCenterView();
        if (center == null) return 0;
        if (getOrientation() == VERTICAL) {
            return (getDecoratedTop(center) + getDecoratedBottom(center)) / 2 - getHeight() / 2;
        }
        return (getDecoratedLeft(center) + getDecoratedRight(center)) / 2 - getWidth() / 2;
    }
}
