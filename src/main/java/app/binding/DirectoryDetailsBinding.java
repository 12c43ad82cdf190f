/*
 * Binds activity_directory_details: the root FrameLayout, a content frame, a ViewPager and the
 * nested toolbar. Both inflate overloads end in bind. bind checks content, viewPager and appBar in
 * that order and throws naming the first id it cannot find. It then wraps the toolbar view with
 * ToolbarBinding.bind.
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

/**
 * Views of activity_directory_details.
 */
public final class DirectoryDetailsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final ToolbarBinding appBar;

  public DirectoryDetailsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content, @NonNull ViewPager viewPager, @NonNull ToolbarBinding appBar) {
    this.rootView = rootView;
    this.content = content;
    this.viewPager = viewPager;
    this.appBar = appBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DirectoryDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DirectoryDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends LayoutParams here. Attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_directory_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DirectoryDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The view under this id must be an androidx ViewPager. Another view type throws
      // ClassCastException at this assignment instead of reaching the missing-view branch.
      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.appBar;
      View appBarView = ViewBindings.findChildViewById(rootView, id);
      if (appBarView == null) {
        break missingId;
      }
      ToolbarBinding appBar = ToolbarBinding.bind(appBarView);

      // The root cast expects the layout's top element to be a FrameLayout.
      return new DirectoryDetailsBinding((FrameLayout) rootView, content, viewPager, appBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
