/*
 * Connects the directory text fragment layout to a BottomMenu, a background ImageView, a
 * LinearLayout content container and a details RecyclerView, under a FrameLayout root. inflate
 * builds the tree from fragment_directory_text and passes it to bind. bind checks five ids in
 * order, including container_bottom_menu, and either constructs the binding or throws, naming the
 * first id that has no view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu;

public final class DirectoryTextBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final BottomMenu bottomMenu;
    @NonNull
    public final ImageView directoryItemBackground;
    @NonNull
    public final LinearLayout fragmentContentContainer;
    @NonNull
    public final RecyclerView recyclerViewDirectoryDetails;

    /**
     * The parameters follow bind's lookup order; views are stored without further checks.
     */
    public DirectoryTextBinding(@NonNull FrameLayout rootView, @NonNull BottomMenu bottomMenu,
        @NonNull LinearLayout containerBottomMenu, @NonNull ImageView directoryItemBackground,
        @NonNull LinearLayout fragmentContentContainer,
        @NonNull RecyclerView recyclerViewDirectoryDetails) {
      this.rootView = rootView;
      this.bottomMenu = bottomMenu;
      this.directoryItemBackground = directoryItemBackground;
      this.fragmentContentContainer = fragmentContentContainer;
      this.recyclerViewDirectoryDetails = recyclerViewDirectoryDetails;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static DirectoryTextBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated detached and attached to parent only when attachToParent is true; that path needs
      // a non-null parent.
      View root = inflater.inflate(R.layout.fragment_directory_text, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static DirectoryTextBinding bind(@NonNull View rootView) {
      // Each result goes into a typed local, so a view of the wrong class under a matching id
      // throws ClassCastException rather than the missing-view exception.
      int id;
      missingId: {
        // The order is bottom_menu, container_bottom_menu, directory_item_background,
        // fragment_content_container, recycler_view_directory_details; when several are missing,
        // the earliest in this order is reported.
        id = R.id.bottom_menu;
        BottomMenu bottomMenu = ViewBindings.findChildViewById(rootView, R.id.bottom_menu);
        if (bottomMenu == null) {
          break missingId;
        }

        id = R.id.container_bottom_menu;
        LinearLayout containerBottomMenu = ViewBindings.findChildViewById(rootView, R.id.container_bottom_menu);
        if (containerBottomMenu == null) {
          break missingId;
        }

        id = R.id.directory_item_background;
        ImageView directoryItemBackground = ViewBindings.findChildViewById(rootView, R.id.directory_item_background);
        if (directoryItemBackground == null) {
          break missingId;
        }

        id = R.id.fragment_content_container;
        LinearLayout fragmentContentContainer = ViewBindings.findChildViewById(rootView, R.id.fragment_content_container);
        if (fragmentContentContainer == null) {
          break missingId;
        }

        id = R.id.recycler_view_directory_details;
        RecyclerView recyclerViewDirectoryDetails = ViewBindings.findChildViewById(rootView, R.id.recycler_view_directory_details);
        if (recyclerViewDirectoryDetails == null) {
          break missingId;
        }

        // Requires the inflated root to be a FrameLayout.
        return new DirectoryTextBinding((FrameLayout) rootView, bottomMenu, containerBottomMenu,
            directoryItemBackground, fragmentContentContainer, recyclerViewDirectoryDetails);
      }
      // Looks up the resource name of the last id tried, which is the one that was not found.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
