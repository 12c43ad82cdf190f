/*
 * Binds activity_image_preview, whose root also serves as the preview frame. bind casts the root
 * to FrameLayout, then requires the touch image view, an included toolbar and a loading text, and
 * throws a NullPointerException naming the first absent ID. Only the root and the image view
 * survive into fields, so the toolbar and the loading text can be reached only by looking them up
 * again from getRoot().
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

import galsatia.pgs.com.galsatia.features.journals.view.custom.TouchImageView;

public final class ImagePreviewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TouchImageView imageView;

  // Only the root and the image view are kept; the other views are just checked for presence.
  public ImagePreviewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout previewView,
      @NonNull TouchImageView imageView, @NonNull ToolbarBinding includeToolbar,
      @NonNull TextView loadingText) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagePreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException here, before id is ever set. previewView and the root are the same
      // object.
      FrameLayout previewView = (FrameLayout) rootView;

      id = R.id.imageView;
      TouchImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // The toolbar binding is built before the loading text is checked. ToolbarBinding.bind casts
      // the included view to Toolbar, so that view's root must be a Toolbar.
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      return new ImagePreviewBinding((FrameLayout) rootView, previewView, imageView,
          binding_includeToolbar, loadingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
