/*
 * Connects the daily activities fragment layout to its RecyclerView and the FrameLayout content
 * container, with the FrameLayout root returned by getRoot. inflate creates the tree from
 * fragment_daily_activities_list and passes it to bind. bind casts the root, finds the two
 * children in order, and either constructs the binding or throws, naming the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

public final class DailyActivitiesListBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final RecyclerView dailyActivitiesList;
    @NonNull
    public final FrameLayout fragmentContentContainer;

    public DailyActivitiesListBinding(@NonNull FrameLayout rootView,
        @NonNull FrameLayout rootLayout,
        @NonNull RecyclerView dailyActivitiesList,
        @NonNull FrameLayout fragmentContentContainer) {
      this.rootView = rootView;
      this.dailyActivitiesList = dailyActivitiesList;
      this.fragmentContentContainer = fragmentContentContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static DailyActivitiesListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // parent, when given, only shapes the layout params here; attaching happens below and only
      // if attachToParent is true.
      View root = inflater.inflate(R.layout.fragment_daily_activities_list, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static DailyActivitiesListBinding bind(@NonNull View rootView) {
      // The root is cast before any lookup, so a root that is not a FrameLayout fails with
      // ClassCastException before any missing id can be reported.
      FrameLayout rootLayout = (FrameLayout) rootView;
      int id;
      missingId: {
        // The list is looked up before the container; if both are absent, the message names
        // dailyActivitiesList.
        id = R.id.dailyActivitiesList;
        RecyclerView dailyActivitiesList = ViewBindings.findChildViewById(rootView, R.id.dailyActivitiesList);
        if (dailyActivitiesList == null) {
          break missingId;
        }

        id = R.id.fragmentContentContainer;
        FrameLayout fragmentContentContainer = ViewBindings.findChildViewById(rootView, R.id.fragmentContentContainer);
        if (fragmentContentContainer == null) {
          break missingId;
        }

        // The same cast root is what getRoot returns.
        return new DailyActivitiesListBinding(rootLayout, rootLayout, dailyActivitiesList,
            fragmentContentContainer);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
