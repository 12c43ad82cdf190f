/*
 * Connects the gallery layout to a ViewPager2, left and right arrow images, and left and right
 * FrameLayout click areas, under a FrameLayout root. inflate builds the tree from gallery_view and
 * hands it to bind. bind resolves five ids in order and builds the binding only when all are
 * present; otherwise it throws, naming the first missing id. The click areas and the pager are
 * each reachable through two field names that hold the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.appex.oliverstravels.R;

public final class GalleryViewBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final ImageView galleryLeftArrow;
    @NonNull
    public final FrameLayout galleryLeftClickArea;
    /**
     * Same FrameLayout as galleryLeftClickArea.
     */
    @NonNull
    public final FrameLayout leftClickArea;
    @NonNull
    public final ImageView galleryRightArrow;
    @NonNull
    public final FrameLayout galleryRightClickArea;
    /**
     * Same FrameLayout as galleryRightClickArea.
     */
    @NonNull
    public final FrameLayout rightClickArea;
    @NonNull
    public final ViewPager2 galleryViewPager;
    /**
     * Same ViewPager2 as galleryViewPager, so an adapter or page change set through either name
     * applies to one pager.
     */
    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Six parameters yield nine fields: three arguments are each stored twice, under their own
     * name and a shorter one.
     */
    public GalleryViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView galleryLeftArrow,
        @NonNull FrameLayout galleryLeftClickArea, @NonNull ImageView galleryRightArrow,
        @NonNull FrameLayout galleryRightClickArea, @NonNull ViewPager2 galleryViewPager) {
      this.rootView = rootView;
      this.galleryLeftArrow = galleryLeftArrow;
      this.galleryLeftClickArea = galleryLeftClickArea;
      this.leftClickArea = galleryLeftClickArea;
      this.galleryRightArrow = galleryRightArrow;
      this.galleryRightClickArea = galleryRightClickArea;
      this.rightClickArea = galleryRightClickArea;
      this.galleryViewPager = galleryViewPager;
      this.viewPager = galleryViewPager;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static GalleryViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // parent only supplies layout params during inflation; the root is added to parent
      // afterwards and only when attachToParent is true, which needs a non-null parent.
      View root = inflater.inflate(R.layout.gallery_view, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static GalleryViewBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        // The order is left arrow, left click area, right arrow, right click area, pager. For
        // example, with only the pager missing, four views are found and the message names
        // galleryViewPager.
        id = R.id.galleryLeftArrow;
        ImageView galleryLeftArrow = ViewBindings.findChildViewById(rootView, R.id.galleryLeftArrow);
        if (galleryLeftArrow == null) {
          break missingId;
        }

        id = R.id.galleryLeftClickArea;
        FrameLayout galleryLeftClickArea = ViewBindings.findChildViewById(rootView, R.id.galleryLeftClickArea);
        if (galleryLeftClickArea == null) {
          break missingId;
        }

        id = R.id.galleryRightArrow;
        ImageView galleryRightArrow = ViewBindings.findChildViewById(rootView, R.id.galleryRightArrow);
        if (galleryRightArrow == null) {
          break missingId;
        }

        id = R.id.galleryRightClickArea;
        FrameLayout galleryRightClickArea = ViewBindings.findChildViewById(rootView, R.id.galleryRightClickArea);
        if (galleryRightClickArea == null) {
          break missingId;
        }

        id = R.id.galleryViewPager;
        ViewPager2 galleryViewPager = ViewBindings.findChildViewById(rootView, R.id.galleryViewPager);
        if (galleryViewPager == null) {
          break missingId;
        }

        // The root must be a FrameLayout, or the cast throws ClassCastException.
        return new GalleryViewBinding((FrameLayout) rootView, galleryLeftArrow,
            galleryLeftClickArea, galleryRightArrow, galleryRightClickArea, galleryViewPager);
      }
      // Builds the message from the resource name of the id that was last tried.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
