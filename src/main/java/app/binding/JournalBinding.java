/*
 * Binds activity_journal. bind requires a container, an included toolbar, a single-day container
 * and a ViewPager, in that order, and throws a NullPointerException naming the first absent ID.
 * The toolbar binding is exposed under both includeToolbar and toolbar, which refer to the same
 * ToolbarBinding, so code may use either name.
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
import androidx.viewpager.widget.ViewPager;

import com.appex.oliverstravels.R;

public final class JournalBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ToolbarBinding includeToolbar;
  /**
   * Holds the same ToolbarBinding instance as includeToolbar, because both fields are set from a
   * single constructor argument.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final FrameLayout journalSingleDayContainer;

  @NonNull
  public final ViewPager viewPager;

  public JournalBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentContainer,
      @NonNull ToolbarBinding includeToolbar, @NonNull FrameLayout journalSingleDayContainer,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.includeToolbar = includeToolbar;
    this.toolbar = includeToolbar;
    this.journalSingleDayContainer = journalSingleDayContainer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JournalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JournalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches; parent contributes only layout parameters. The root is added to
    // parent below when attachToParent is true, and in either case bind receives the layout's own
    // root.
    View root = inflater.inflate(R.layout.activity_journal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JournalBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so a break hands the failing ID to the exception below.
    // Because the toolbar is checked second, a layout missing both the toolbar and the ViewPager
    // reports the toolbar.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      id = R.id.journalSingleDayContainer;
      FrameLayout journalSingleDayContainer = ViewBindings.findChildViewById(rootView, id);
      if (journalSingleDayContainer == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast. The toolbar is passed once and fills both
      // toolbar fields.
      return new JournalBinding((FrameLayout) rootView, contentContainer, binding_includeToolbar,
          journalSingleDayContainer, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
