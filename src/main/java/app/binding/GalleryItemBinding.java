/*
 * Binds item_gallery, a CoordinatorLayout root holding a required image and an optional caption.
 * The constructor is private, so instances come only from inflate or bind. bind throws naming the
 * image id when that view is absent but lets the caption be null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.appex.oliverstravels.R;

/** View binding of layout item_gallery (written in the form the view binding generator produces). */
public final class GalleryItemBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView image;

  /** Optional: layouts without a caption leave it null. */
  @Nullable
  public final TextView caption;

  private GalleryItemBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView image, @Nullable TextView caption) {
    this.rootView = rootView;
    this.image = image;
    this.caption = caption;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // image is the only required view, so the missing-id branch can only report R.id.image.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }
      // There is no null check here. A layout without a caption stores null rather than failing,
      // so callers must test caption before using it.
      TextView caption = ViewBindings.findChildViewById(rootView, R.id.caption);
      // The root must be a CoordinatorLayout, or the cast throws ClassCastException.
      return new GalleryItemBinding((CoordinatorLayout) rootView, image, caption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
