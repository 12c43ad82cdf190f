/*
 * Connects the day header layout to typed fields: the date and day texts and the left and right
 * arrow images, under a FrameLayout root. inflate creates the tree from
 * item_activities_list_item_header and hands it to bind. bind looks up the four children in order
 * and builds the binding only when all four are present. Otherwise it throws, naming the first one
 * that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

public final class ActivitiesListItemHeaderBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final TextView dailyActivityDate;
    @NonNull
    public final TextView dailyActivityDay;
    @NonNull
    public final ImageView dailyActivityLeftArrow;
    @NonNull
    public final ImageView dailyActivityRightArrow;

    /**
     * Assigns the views as given; bind is the path that checks that each one exists.
     */
    public ActivitiesListItemHeaderBinding(@NonNull FrameLayout rootView,
        @NonNull TextView dailyActivityDate, @NonNull TextView dailyActivityDay,
        @NonNull ImageView dailyActivityLeftArrow, @NonNull ImageView dailyActivityRightArrow) {
      this.rootView = rootView;
      this.dailyActivityDate = dailyActivityDate;
      this.dailyActivityDay = dailyActivityDay;
      this.dailyActivityLeftArrow = dailyActivityLeftArrow;
      this.dailyActivityRightArrow = dailyActivityRightArrow;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static ActivitiesListItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The root is inflated detached and added to parent only when attachToParent is true, which
      // requires a non-null parent.
      View root = inflater.inflate(R.layout.item_activities_list_item_header, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static ActivitiesListItemHeaderBinding bind(@NonNull View rootView) {
      int id;
      // Lookups run date, day, left arrow, right arrow, and stop at the first null. If both arrows
      // are missing, only dailyActivityLeftArrow is reported and the right arrow is never
      // searched.
      missingId: {
        id = R.id.dailyActivityDate;
        TextView dailyActivityDate = ViewBindings.findChildViewById(rootView, R.id.dailyActivityDate);
        if (dailyActivityDate == null) {
          break missingId;
        }

        id = R.id.dailyActivityDay;
        TextView dailyActivityDay = ViewBindings.findChildViewById(rootView, R.id.dailyActivityDay);
        if (dailyActivityDay == null) {
          break missingId;
        }

        id = R.id.dailyActivityLeftArrow;
        ImageView dailyActivityLeftArrow = ViewBindings.findChildViewById(rootView, R.id.dailyActivityLeftArrow);
        if (dailyActivityLeftArrow == null) {
          break missingId;
        }

        id = R.id.dailyActivityRightArrow;
        ImageView dailyActivityRightArrow = ViewBindings.findChildViewById(rootView, R.id.dailyActivityRightArrow);
        if (dailyActivityRightArrow == null) {
          break missingId;
        }

        // The root must be a FrameLayout for this cast to succeed.
        return new ActivitiesListItemHeaderBinding((FrameLayout) rootView, dailyActivityDate,
            dailyActivityDay, dailyActivityLeftArrow, dailyActivityRightArrow);
      }
      // id still holds the id whose lookup failed, because it was set right before that lookup.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
