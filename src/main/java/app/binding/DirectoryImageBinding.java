/*
 * Connects the directory image fragment layout to typed fields: a BottomMenu, a background
 * ImageView, a LinearLayout content container, a NestedScrollView and a details RecyclerView,
 * under a FrameLayout root. inflate builds the tree from fragment_directory_image and hands it to
 * bind. bind looks up six ids in a fixed order, including container_bottom_menu, and constructs
 * the binding only when every lookup finds a view. The first failed lookup ends the search and is
 * reported by its resource name.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu;

public final class DirectoryImageBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final BottomMenu bottomMenu;
    @NonNull
    public final ImageView directoryItemBackground;
    @NonNull
    public final LinearLayout fragmentContentContainer;
    @NonNull
    public final NestedScrollView nestedScrollview;
    @NonNull
    public final RecyclerView recyclerViewDirectoryDetails;

    /**
     * Takes already-resolved views in the same order in which bind finds them.
     */
    public DirectoryImageBinding(@NonNull FrameLayout rootView, @NonNull BottomMenu bottomMenu,
        @NonNull LinearLayout containerBottomMenu, @NonNull ImageView directoryItemBackground,
        @NonNull LinearLayout fragmentContentContainer, @NonNull NestedScrollView nestedScrollview,
        @NonNull RecyclerView recyclerViewDirectoryDetails) {
      this.rootView = rootView;
      this.bottomMenu = bottomMenu;
      this.directoryItemBackground = directoryItemBackground;
      this.fragmentContentContainer = fragmentContentContainer;
      this.nestedScrollview = nestedScrollview;
      this.recyclerViewDirectoryDetails = recyclerViewDirectoryDetails;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static DirectoryImageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated detached so parent can provide layout params; it is added to parent only on
      // request, and that needs a non-null parent.
      View root = inflater.inflate(R.layout.fragment_directory_image, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static DirectoryImageBinding bind(@NonNull View rootView) {
      // Each lookup result is assigned to a typed local, so a view found under the right id but of
      // another class, for example a non-BottomMenu at bottom_menu, throws ClassCastException
      // rather than the missing-view exception.
      int id;
      missingId: {
        // The order is bottom_menu, container_bottom_menu, directory_item_background,
        // fragment_content_container, nested_scrollview, recycler_view_directory_details; it
        // decides which id is named when several are missing.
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

        id = R.id.nested_scrollview;
        NestedScrollView nestedScrollview = ViewBindings.findChildViewById(rootView, R.id.nested_scrollview);
        if (nestedScrollview == null) {
          break missingId;
        }

        id = R.id.recycler_view_directory_details;
        RecyclerView recyclerViewDirectoryDetails = ViewBindings.findChildViewById(rootView, R.id.recycler_view_directory_details);
        if (recyclerViewDirectoryDetails == null) {
          break missingId;
        }

        // The root must be a FrameLayout for this cast to succeed.
        return new DirectoryImageBinding((FrameLayout) rootView, bottomMenu, containerBottomMenu,
            directoryItemBackground, fragmentContentContainer, nestedScrollview,
            recyclerViewDirectoryDetails);
      }
      // id was set just before the failing lookup, so the message names exactly that view.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
