/*
 * Binds activity_gallery. bind looks up the container, an optional grid button, the GalleryView
 * and the included toolbar, then builds the binding or throws an exception naming the first
 * missing required ID. The grid button is the one view whose absence is tolerated, so callers must
 * null-check galleryGridButton before using it. The GalleryView is exposed under two field names
 * that refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

import galsatia.pgs.com.galsatia.components.GalleryView;

public final class GalleryBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @Nullable
  public final ImageButton galleryGridButton;

  @NonNull
  public final GalleryView galleryView;
  /**
   * Holds the same object as galleryView. Both fields are assigned from one constructor argument,
   * so either name reaches the same view.
   */
  @NonNull
  public final GalleryView gallery;

  @NonNull
  public final ToolbarBinding includeToolbar;

  public GalleryBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentContainer,
      @Nullable ImageButton galleryGridButton, @NonNull GalleryView galleryView,
      @NonNull ToolbarBinding includeToolbar) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.galleryGridButton = galleryGridButton;
    this.galleryView = galleryView;
    this.gallery = galleryView;
    this.includeToolbar = includeToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup sets id first, so a break leaves id pointing at the missing view. The
    // optional button is looked up with its ID written inline and never changes id.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // Optional view; may be null.
      ImageButton galleryGridButton =
          ViewBindings.findChildViewById(rootView, R.id.galleryGridButton);

      id = R.id.galleryView;
      GalleryView galleryView = ViewBindings.findChildViewById(rootView, id);
      if (galleryView == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // ToolbarBinding.bind casts the included view to Toolbar, so the root of the included layout
      // must be a Toolbar or a ClassCastException follows.
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      return new GalleryBinding((FrameLayout) rootView, contentContainer, galleryGridButton,
          galleryView, binding_includeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
