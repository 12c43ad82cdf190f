/*
 * Binds the activity_directory_search layout. inflate builds the tree and delegates to bind, which
 * checks six children in a fixed order: container, background, cancel button, search text, result
 * list and linearLayout. It then builds the binding, or throws a NullPointerException naming the
 * first absent ID. The content container here is a ConstraintLayout, while the root must still be
 * a FrameLayout. There is no nested binding, so every kept reference is a direct view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

public final class DirectorySearchBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final ImageView directorySearchBackground;

  @NonNull
  public final Button directorySearchCancelButton;

  @NonNull
  public final EditText directorySearchCriteriaText;

  @NonNull
  public final RecyclerView directorySearchResultList;

  // linearLayout is required to be present but is not kept.
  public DirectorySearchBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout contentContainer,
      @NonNull ImageView directorySearchBackground, @NonNull Button directorySearchCancelButton,
      @NonNull EditText directorySearchCriteriaText,
      @NonNull RecyclerView directorySearchResultList, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.directorySearchBackground = directorySearchBackground;
    this.directorySearchCancelButton = directorySearchCancelButton;
    this.directorySearchCriteriaText = directorySearchCriteriaText;
    this.directorySearchResultList = directorySearchResultList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DirectorySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DirectorySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; parent only shapes layout parameters. The root is added
    // to parent below only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_directory_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DirectorySearchBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so on a break it holds the ID that failed. The order of the
    // lookups decides which ID is reported when several are absent.
    missingId: {
      id = R.id.contentContainer;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.directorySearchBackground;
      ImageView directorySearchBackground = ViewBindings.findChildViewById(rootView, id);
      if (directorySearchBackground == null) {
        break missingId;
      }

      id = R.id.directorySearchCancelButton;
      Button directorySearchCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (directorySearchCancelButton == null) {
        break missingId;
      }

      id = R.id.directorySearchCriteriaText;
      EditText directorySearchCriteriaText = ViewBindings.findChildViewById(rootView, id);
      if (directorySearchCriteriaText == null) {
        break missingId;
      }

      id = R.id.directorySearchResultList;
      RecyclerView directorySearchResultList = ViewBindings.findChildViewById(rootView, id);
      if (directorySearchResultList == null) {
        break missingId;
      }

      // This view is looked up and checked like the others, so a layout without this ID fails to
      // bind even though the constructor discards the reference.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root. Any other root type fails with ClassCastException
      // rather than with the missing-view message.
      return new DirectorySearchBinding((FrameLayout) rootView, contentContainer,
          directorySearchBackground, directorySearchCancelButton, directorySearchCriteriaText,
          directorySearchResultList, linearLayout);
    }
    // The numeric ID is resolved to its resource name so that the exception message identifies
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
