/*
 * Inflates or binds activity_daily_activity_details and exposes its root FrameLayout, the
 * container frame and the nested toolbar binding. Both inflate overloads end in bind. bind looks
 * up each required child by id and throws with the resource name of the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.appex.oliverstravels.R;

/**
 * Views of activity_daily_activity_details.
 */
public final class DailyActivityDetailsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ToolbarBinding appBar;

  public DailyActivityDetailsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container, @NonNull ToolbarBinding appBar) {
    this.rootView = rootView;
    this.container = container;
    this.appBar = appBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyActivityDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailyActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent only supplies LayoutParams and the view is
    // added by hand below; attachToParent true with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.activity_daily_activity_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DailyActivityDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: id is set before each lookup, so a break leaves it holding the id that
    // failed. For example, if container is found but appBar is not, the message names R.id.appBar.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.appBar;
      View appBarView = ViewBindings.findChildViewById(rootView, id);
      if (appBarView == null) {
        break missingId;
      }
      // The appBar id marks an included layout, so its view is wrapped in a ToolbarBinding rather
      // than stored as a plain View.
      ToolbarBinding appBar = ToolbarBinding.bind(appBarView);

      // The cast assumes the layout's root element is a FrameLayout; any other root type throws
      // ClassCastException here.
      return new DailyActivityDetailsBinding((FrameLayout) rootView, container, appBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
