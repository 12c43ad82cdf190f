/*
 * Binds activity_gallery_grid, whose required children are a container, a RecyclerView grid, a
 * background image and an included toolbar. inflate creates the tree and passes its root to bind.
 * bind checks each ID in that order and throws a NullPointerException naming the first absent one;
 * otherwise it wraps the toolbar view in a ToolbarBinding and returns the finished binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

public final class GalleryGridBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final RecyclerView galleryGrid;

  @NonNull
  public final ImageView galleryGridBackground;

  @NonNull
  public final ToolbarBinding includeToolbar;

  public GalleryGridBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull RecyclerView galleryGrid,
      @NonNull ImageView galleryGridBackground, @NonNull ToolbarBinding includeToolbar) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.galleryGrid = galleryGrid;
    this.galleryGridBackground = galleryGridBackground;
    this.includeToolbar = includeToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, with parent used only for layout parameters. It is added
    // to parent afterwards only when attachToParent is true, so the root handed to bind is always
    // the layout's own root.
    View root = inflater.inflate(R.layout.activity_gallery_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryGridBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id before each search means that breaking out of this block carries the failing ID
    // to the exception below. With the grid and background both absent, only the grid is reported,
    // because it is checked first.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.galleryGrid;
      RecyclerView galleryGrid = ViewBindings.findChildViewById(rootView, id);
      if (galleryGrid == null) {
        break missingId;
      }

      id = R.id.galleryGridBackground;
      ImageView galleryGridBackground = ViewBindings.findChildViewById(rootView, id);
      if (galleryGridBackground == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      // The root is cast to FrameLayout, so a layout with another root type fails here with
      // ClassCastException. The included toolbar is passed as its binding rather than as the raw
      // view.
      return new GalleryGridBinding((FrameLayout) rootView, contentContainer, galleryGrid,
          galleryGridBackground, binding_includeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
