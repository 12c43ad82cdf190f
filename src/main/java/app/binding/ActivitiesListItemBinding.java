/*
 * Connects the daily-activity list-item layout to three typed fields: the background image, the
 * description and the title, all inside a ConstraintLayout root. inflate builds the view tree and
 * passes its root to bind. bind looks up the three child views in a fixed order and either builds
 * the binding or throws, naming the first id it could not find. Callers keep the returned instance
 * and read its public fields; it holds no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

public final class ActivitiesListItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ImageView dailyActivityItemBackgroundImage;
    @NonNull
    public final TextView dailyActivityItemDescription;
    @NonNull
    public final TextView dailyActivityItemTitle;

    /**
     * Stores the views without checking them, so the non-null guarantee only holds when the
     * instance comes from bind.
     */
    public ActivitiesListItemBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView dailyActivityItemBackgroundImage,
        @NonNull TextView dailyActivityItemDescription, @NonNull TextView dailyActivityItemTitle) {
      this.rootView = rootView;
      this.dailyActivityItemBackgroundImage = dailyActivityItemBackgroundImage;
      this.dailyActivityItemDescription = dailyActivityItemDescription;
      this.dailyActivityItemTitle = dailyActivityItemTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static ActivitiesListItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflating with attachToParent false lets parent supply layout params while leaving the
      // root detached, so it is attached only by the explicit addView below. Passing true with a
      // null parent fails at addView.
      View root = inflater.inflate(R.layout.item_activities_list_item, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static ActivitiesListItemBinding bind(@NonNull View rootView) {
      int id;
      // id is set before each lookup, so a null result breaks out with id still naming that view.
      // For example, if the title is missing, the image and description were found and the message
      // names dailyActivityItemTitle.
      missingId: {
        id = R.id.dailyActivityItemBackgroundImage;
        ImageView dailyActivityItemBackgroundImage = ViewBindings.findChildViewById(rootView, R.id.dailyActivityItemBackgroundImage);
        if (dailyActivityItemBackgroundImage == null) {
          break missingId;
        }

        id = R.id.dailyActivityItemDescription;
        TextView dailyActivityItemDescription = ViewBindings.findChildViewById(rootView, R.id.dailyActivityItemDescription);
        if (dailyActivityItemDescription == null) {
          break missingId;
        }

        id = R.id.dailyActivityItemTitle;
        TextView dailyActivityItemTitle = ViewBindings.findChildViewById(rootView, R.id.dailyActivityItemTitle);
        if (dailyActivityItemTitle == null) {
          break missingId;
        }

        // The cast needs the inflated root to be a ConstraintLayout; any other root type throws
        // ClassCastException instead of the missing-view exception.
        return new ActivitiesListItemBinding((ConstraintLayout) rootView,
            dailyActivityItemBackgroundImage, dailyActivityItemDescription, dailyActivityItemTitle);
      }
      // getResourceName turns the numeric id into its full resource name, so the message is
      // readable.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
