/*
 * Connects a directory search result row to its divider, body text and title text, under a
 * ConstraintLayout root. inflate creates the row from item_directory_search_item and hands it to
 * bind. bind resolves the three ids in order, builds the binding when all are present, and
 * otherwise throws, naming the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

public final class DirectorySearchItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    /**
     * Typed as plain View, so any widget placed under directorySearchDividerView satisfies the
     * lookup.
     */
    @NonNull
    public final View directorySearchDividerView;
    @NonNull
    public final TextView directorySearchItemBody;
    @NonNull
    public final TextView directorySearchItemTitle;

    /**
     * Assigns the given views as they are; the existence checks live in bind.
     */
    public DirectorySearchItemBinding(@NonNull ConstraintLayout rootView,
        @NonNull View directorySearchDividerView, @NonNull TextView directorySearchItemBody,
        @NonNull TextView directorySearchItemTitle) {
      this.rootView = rootView;
      this.directorySearchDividerView = directorySearchDividerView;
      this.directorySearchItemBody = directorySearchItemBody;
      this.directorySearchItemTitle = directorySearchItemTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static DirectorySearchItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // parent only supplies layout params at inflation; the row joins parent through addView and
      // only when attachToParent is true, which needs a non-null parent.
      View root = inflater.inflate(R.layout.item_directory_search_item, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static DirectorySearchItemBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        // The lookup order is divider, body, title. For example, with the body missing, the
        // divider is found, the break fires with id at directorySearchItemBody, and the title is
        // never searched.
        id = R.id.directorySearchDividerView;
        View directorySearchDividerView = ViewBindings.findChildViewById(rootView, R.id.directorySearchDividerView);
        if (directorySearchDividerView == null) {
          break missingId;
        }

        id = R.id.directorySearchItemBody;
        TextView directorySearchItemBody = ViewBindings.findChildViewById(rootView, R.id.directorySearchItemBody);
        if (directorySearchItemBody == null) {
          break missingId;
        }

        id = R.id.directorySearchItemTitle;
        TextView directorySearchItemTitle = ViewBindings.findChildViewById(rootView, R.id.directorySearchItemTitle);
        if (directorySearchItemTitle == null) {
          break missingId;
        }

        // The root must be a ConstraintLayout, or the cast throws ClassCastException.
        return new DirectorySearchItemBinding((ConstraintLayout) rootView,
            directorySearchDividerView, directorySearchItemBody, directorySearchItemTitle);
      }
      // id holds the view whose lookup returned null, so the message names it.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
