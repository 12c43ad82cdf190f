/*
 * Binds item_description, whose only looked-up child is one TextView exposed under two field
 * names. The root must be a FrameLayout. Inflating with attachToParent true needs a non-null
 * parent, and bind throws naming the text view's id when it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.appex.oliverstravels.R;

/**
 * Views of item_description (one description row; description is the same view).
 */
public final class DescriptionItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView directoryItemTextDescription;

  @NonNull
  public final TextView description;

  public DescriptionItemBinding(@NonNull FrameLayout rootView, @NonNull TextView directoryItemTextDescription, @NonNull TextView description) {
    this.rootView = rootView;
    this.directoryItemTextDescription = directoryItemTextDescription;
    this.description = description;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DescriptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DescriptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DescriptionItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only this one id is searched; description receives the same object, so setting text
      // through either field changes the single view.
      id = R.id.directoryItemTextDescription;
      TextView directoryItemTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (directoryItemTextDescription == null) {
        break missingId;
      }

      // If the layout root is not a FrameLayout, the cast throws ClassCastException before the
      // constructor runs.
      return new DescriptionItemBinding((FrameLayout) rootView, directoryItemTextDescription, directoryItemTextDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
