/*
 * Binds view_journals_add_new, whose root is itself an AddNoteView. inflate builds the tree, and
 * bind casts the root and stores it as both rootView and addNoteView. There are no child lookups,
 * so the only failures are a null argument or a root of another type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.appex.oliverstravels.R;

import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView;

public final class ViewJournalsAddNewBinding implements ViewBinding {
  @NonNull
  public final AddNoteView rootView;

  @NonNull
  public final AddNoteView addNoteView;

  public ViewJournalsAddNewBinding(@NonNull AddNoteView rootView,
      @NonNull AddNoteView addNoteView) {
    this.rootView = rootView;
    this.addNoteView = addNoteView;
  }

  @Override
  @NonNull
  public AddNoteView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewJournalsAddNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only this three-argument inflate exists here. parent supplies layout parameters, and the
    // root is added to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_journals_add_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewJournalsAddNewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AddNoteView addNoteView = (AddNoteView) rootView;

    return new ViewJournalsAddNewBinding((AddNoteView) rootView, addNoteView);
  }
}
