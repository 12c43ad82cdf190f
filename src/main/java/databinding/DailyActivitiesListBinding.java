/*
 * Holds the views of the daily-activities pager layout so screens reach them as fields instead of
 * looking them up by id. inflate builds the view tree and passes it to bind, which finds each
 * required child in a fixed order and fails on the first missing one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import app.binding.ToolbarBinding;
import com.appex.oliverstravels.R;

/**
 * Views of activity_daily_activities_list (the activities pager screen).
 */
public final class DailyActivitiesListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ToolbarBinding appBar;

  public DailyActivitiesListBinding(@NonNull FrameLayout rootView, @NonNull CoordinatorLayout coordinator, @NonNull ImageView headerImage, @NonNull ViewPager2 pager, @NonNull ToolbarBinding appBar) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.headerImage = headerImage;
    this.pager = pager;
    this.appBar = appBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyActivitiesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailyActivitiesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used for layout parameters here; the view is added afterwards when asked,
    // and a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_daily_activities_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DailyActivitiesListBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each failed lookup leaves id holding the missing view's id and breaks out,
    // so the code after the block reports exactly that view.
    missingId: {
      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.appBar;
      // The appBar id marks an included toolbar layout, so it is fetched as a plain View and its
      // inner views are bound by ToolbarBinding.bind.
      View appBarView = ViewBindings.findChildViewById(rootView, id);
      if (appBarView == null) {
        break missingId;
      }
      ToolbarBinding appBar = ToolbarBinding.bind(appBarView);

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new DailyActivitiesListBinding((FrameLayout) rootView, coordinator, headerImage, pager, appBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
