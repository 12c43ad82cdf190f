/*
 * Connects a directory list row to its name TextView and an ImageView arrow, under a LinearLayout
 * root. inflate creates the row from item_directory_list_item and passes it to bind. bind finds
 * both children, arrow first, and either builds the binding or throws, naming the first id it
 * could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

public final class DirectoryListItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final ImageView directoryItemHasChildrenArrow;
    @NonNull
    public final TextView directoryItemName;

    /**
     * Stores the views directly; only bind verifies that they exist.
     */
    public DirectoryListItemBinding(@NonNull LinearLayout rootView,
        @NonNull ImageView directoryItemHasChildrenArrow, @NonNull TextView directoryItemName) {
      this.rootView = rootView;
      this.directoryItemHasChildrenArrow = directoryItemHasChildrenArrow;
      this.directoryItemName = directoryItemName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static DirectoryListItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The row is inflated unattached and added to parent only when attachToParent is true; a
      // null parent with true fails at addView.
      View root = inflater.inflate(R.layout.item_directory_list_item, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static DirectoryListItemBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        // The arrow is checked first, so a row missing both views reports
        // directoryItemHasChildrenArrow.
        id = R.id.directoryItemHasChildrenArrow;
        ImageView directoryItemHasChildrenArrow = ViewBindings.findChildViewById(rootView, R.id.directoryItemHasChildrenArrow);
        if (directoryItemHasChildrenArrow == null) {
          break missingId;
        }

        id = R.id.directoryItemName;
        TextView directoryItemName = ViewBindings.findChildViewById(rootView, R.id.directoryItemName);
        if (directoryItemName == null) {
          break missingId;
        }

        // The cast requires the row's root to be a LinearLayout.
        return new DirectoryListItemBinding((LinearLayout) rootView, directoryItemHasChildrenArrow,
            directoryItemName);
      }
      // Builds the message from the full resource name of the id that was not found.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
