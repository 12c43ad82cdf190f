/*
 * Binds view_journals_day, a FrameLayout root holding one required DayIndicatorView. The private
 * constructor leaves inflate and bind as the only way to build one. bind throws naming the
 * dayIndicator id when that view is absent.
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
import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView;

/** View binding of layout view_journals_day (written in the form the view binding generator produces). */
public final class ViewJournalsDayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DayIndicatorView dayIndicator;

  private ViewJournalsDayBinding(@NonNull FrameLayout rootView, @NonNull DayIndicatorView dayIndicator) {
    this.rootView = rootView;
    this.dayIndicator = dayIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewJournalsDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewJournalsDayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_journals_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewJournalsDayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dayIndicator;
      // The view under this id must be a DayIndicatorView. Another view type throws
      // ClassCastException at this assignment rather than reaching the missing-id branch.
      DayIndicatorView dayIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dayIndicator == null) {
        break missingId;
      }
      // The cast assumes the layout root is a FrameLayout.
      return new ViewJournalsDayBinding((FrameLayout) rootView, dayIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
