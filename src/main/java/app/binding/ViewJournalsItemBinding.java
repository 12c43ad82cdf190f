/*
 * Binds view_journals_item, one journal entry row with a LinearLayout root. bind checks the five
 * children in field order and throws for the first absent one. So a layout lacking both the note
 * text and the photo reports only the note's id. Instances come only through inflate or bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.appex.oliverstravels.R;

/** View binding of layout view_journals_item (written in the form the view binding generator produces). */
public final class ViewJournalsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateText;

  /**
   * A second LinearLayout found by id, distinct from rootView; getRoot returns the outer one, not
   * this container.
   */
  @NonNull
  public final LinearLayout itemContainer;

  @NonNull
  public final TextView journalItemNoteText;

  @NonNull
  public final ImageView journalItemPhotoView;

  @NonNull
  public final ImageView deleteView;

  private ViewJournalsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView dateText, @NonNull LinearLayout itemContainer, @NonNull TextView journalItemNoteText, @NonNull ImageView journalItemPhotoView, @NonNull ImageView deleteView) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.itemContainer = itemContainer;
    this.journalItemNoteText = journalItemNoteText;
    this.journalItemPhotoView = journalItemPhotoView;
    this.deleteView = deleteView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewJournalsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewJournalsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToParent false, so the parent only lends LayoutParams. The explicit
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_journals_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewJournalsItemBinding bind(@NonNull View rootView) {
    int id;
    // The order of the lookups decides which id is reported, because id is reassigned before every
    // search and a break leaves it at the failing one.
    missingId: {
      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }
      id = R.id.itemContainer;
      LinearLayout itemContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemContainer == null) {
        break missingId;
      }
      id = R.id.journalItemNoteText;
      TextView journalItemNoteText = ViewBindings.findChildViewById(rootView, id);
      if (journalItemNoteText == null) {
        break missingId;
      }
      id = R.id.journalItemPhotoView;
      ImageView journalItemPhotoView = ViewBindings.findChildViewById(rootView, id);
      if (journalItemPhotoView == null) {
        break missingId;
      }
      id = R.id.deleteView;
      ImageView deleteView = ViewBindings.findChildViewById(rootView, id);
      if (deleteView == null) {
        break missingId;
      }
      // A root of another type throws ClassCastException here, after all five lookups have passed.
      return new ViewJournalsItemBinding((LinearLayout) rootView, dateText, itemContainer, journalItemNoteText, journalItemPhotoView, deleteView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
