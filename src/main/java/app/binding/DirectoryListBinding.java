/*
 * Wraps the activity_directory_list layout as typed view references. inflate builds the view tree
 * from the layout and hands its root to bind, which looks up each required child by ID and either
 * builds the binding or throws an exception naming the first absent ID. The nested toolbar is
 * bound through ToolbarBinding, so the root of the included layout must itself be a Toolbar. All
 * fields are final and set once in the constructor, so a binding always reflects the tree it was
 * built from.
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

public final class DirectoryListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final RecyclerView directoryList;

  @NonNull
  public final ImageView directoryListBackground;

  @NonNull
  public final ToolbarBinding includeToolbar;

  public DirectoryListBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull RecyclerView directoryList,
      @NonNull ImageView directoryListBackground, @NonNull ToolbarBinding includeToolbar) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.directoryList = directoryList;
    this.directoryListBackground = directoryListBackground;
    this.includeToolbar = includeToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DirectoryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DirectoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters here.
    // Attaching happens separately below, so the root passed to bind is always the inflated layout
    // and never the parent.
    View root = inflater.inflate(R.layout.activity_directory_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DirectoryListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this labeled block
    // leaves id naming exactly the view that was missing. Lookups stop at the first absence.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.directoryList;
      RecyclerView directoryList = ViewBindings.findChildViewById(rootView, id);
      if (directoryList == null) {
        break missingId;
      }

      id = R.id.directoryListBackground;
      ImageView directoryListBackground = ViewBindings.findChildViewById(rootView, id);
      if (directoryListBackground == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      // This cast requires the root of the layout to be a FrameLayout; any other root type throws
      // ClassCastException here instead of the missing-view exception.
      return new DirectoryListBinding((FrameLayout) rootView, contentContainer, directoryList,
          directoryListBackground, binding_includeToolbar);
    }
    // getResourceName turns the numeric ID into its qualified name in the package:type/entry form,
    // so the message names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
