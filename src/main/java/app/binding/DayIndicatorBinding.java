/*
 * Binds view_day_indicator, whose views are added straight into a supplied parent. inflate has no
 * detached overload and binds the parent itself, so getRoot returns that parent. bind checks six
 * children in a fixed order: date and day text, then the left arrow and button, then the right
 * arrow and button. It throws for the first one that is absent.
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

/** View binding of layout view_day_indicator (written in the form the view binding generator produces). */
public final class DayIndicatorBinding implements ViewBinding {
  /**
   * Typed as a plain View because it is whatever parent the layout was inflated into, not a view
   * owned by the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView dayIndicatorDate;

  @NonNull
  public final TextView dayIndicatorDay;

  @NonNull
  public final ImageView dayIndicatorLeftArrow;

  @NonNull
  public final FrameLayout dayIndicatorLeftButton;

  @NonNull
  public final ImageView dayIndicatorRightArrow;

  @NonNull
  public final FrameLayout dayIndicatorRightButton;

  private DayIndicatorBinding(@NonNull View rootView, @NonNull TextView dayIndicatorDate, @NonNull TextView dayIndicatorDay, @NonNull ImageView dayIndicatorLeftArrow, @NonNull FrameLayout dayIndicatorLeftButton, @NonNull ImageView dayIndicatorRightArrow, @NonNull FrameLayout dayIndicatorRightButton) {
    this.rootView = rootView;
    this.dayIndicatorDate = dayIndicatorDate;
    this.dayIndicatorDay = dayIndicatorDay;
    this.dayIndicatorLeftArrow = dayIndicatorLeftArrow;
    this.dayIndicatorLeftButton = dayIndicatorLeftButton;
    this.dayIndicatorRightArrow = dayIndicatorRightArrow;
    this.dayIndicatorRightButton = dayIndicatorRightButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DayIndicatorBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The two-argument inflate attaches the inflated children to parent, so parent must be
    // non-null and becomes the binding's root.
    inflater.inflate(R.layout.view_day_indicator, parent);
    return bind(parent);
  }

  @NonNull
  public static DayIndicatorBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup reassigns id first, so a break reports only the first failing view. A layout
    // lacking dayIndicatorLeftArrow fails with that name even if later views are missing too.
    missingId: {
      id = R.id.dayIndicatorDate;
      TextView dayIndicatorDate = ViewBindings.findChildViewById(rootView, id);
      if (dayIndicatorDate == null) {
        break missingId;
      }
      id = R.id.dayIndicatorDay;
      TextView dayIndicatorDay = ViewBindings.findChildViewById(rootView, id);
      if (dayIndicatorDay == null) {
        break missingId;
      }
      id = R.id.dayIndicatorLeftArrow;
      ImageView dayIndicatorLeftArrow = ViewBindings.findChildViewById(rootView, id);
      if (dayIndicatorLeftArrow == null) {
        break missingId;
      }
      id = R.id.dayIndicatorLeftButton;
      FrameLayout dayIndicatorLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (dayIndicatorLeftButton == null) {
        break missingId;
      }
      id = R.id.dayIndicatorRightArrow;
      ImageView dayIndicatorRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (dayIndicatorRightArrow == null) {
        break missingId;
      }
      id = R.id.dayIndicatorRightButton;
      FrameLayout dayIndicatorRightButton = ViewBindings.findChildViewById(rootView, id);
      if (dayIndicatorRightButton == null) {
        break missingId;
      }
      // rootView is passed without a cast, so any View type can serve as the root here.
      return new DayIndicatorBinding(rootView, dayIndicatorDate, dayIndicatorDay, dayIndicatorLeftArrow, dayIndicatorLeftButton, dayIndicatorRightArrow, dayIndicatorRightButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
