/*
 * Binds activity_journal_send. bind requires a container, an AddNoteView, a daily image and a
 * toolbar included under the includeToolbar ID, then builds the binding or throws a
 * NullPointerException naming the first absent ID. The toolbar's binding is stored in a field
 * named toolbar, even though the lookup uses the includeToolbar ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView;

public final class JournalSendBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final AddNoteView editJournalAddNoteView;

  @NonNull
  public final ImageView editJournalDailyImage;

  /**
   * Built from the view whose ID is includeToolbar. ToolbarBinding.bind requires that view to be a
   * Toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  public JournalSendBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull AddNoteView editJournalAddNoteView,
      @NonNull ImageView editJournalDailyImage, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.editJournalAddNoteView = editJournalAddNoteView;
    this.editJournalDailyImage = editJournalDailyImage;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JournalSendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JournalSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned root as the layout's own FrameLayout. parent
    // is then joined explicitly only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_journal_send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JournalSendBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is stored in id before its lookup, so breaking out reports exactly the view that was
    // missing, and no later view is searched for.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.editJournalAddNoteView;
      AddNoteView editJournalAddNoteView = ViewBindings.findChildViewById(rootView, id);
      if (editJournalAddNoteView == null) {
        break missingId;
      }

      id = R.id.editJournalDailyImage;
      ImageView editJournalDailyImage = ViewBindings.findChildViewById(rootView, id);
      if (editJournalDailyImage == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      // The cast requires a FrameLayout root. The toolbar binding built from the includeToolbar
      // view becomes the toolbar field.
      return new JournalSendBinding((FrameLayout) rootView, contentContainer,
          editJournalAddNoteView, editJournalDailyImage, binding_includeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
