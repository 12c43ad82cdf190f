/*
 * Binds activity_voucher_details. bind requires a container, an included toolbar and a voucher
 * details container, in that order, then builds the binding or throws a NullPointerException
 * naming the first absent ID. The toolbar binding is stored as toolbar, although it is found under
 * the includeToolbar ID.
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

public final class VoucherDetailsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  // voucherDetailsContainer is required to be present but is not kept.
  public VoucherDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull ToolbarBinding toolbar,
      @NonNull FrameLayout voucherDetailsContainer) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoucherDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoucherDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters during inflation. The root is attached to parent
    // below only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_voucher_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoucherDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup lets a break carry the failing ID to the exception. The
    // toolbar is checked before the details container, so it is the one reported if both are
    // absent.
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

      id = R.id.voucherDetailsContainer;
      FrameLayout voucherDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (voucherDetailsContainer == null) {
        break missingId;
      }

      return new VoucherDetailsBinding((FrameLayout) rootView, contentContainer,
          binding_includeToolbar, voucherDetailsContainer);
    }
    // The numeric ID is turned into its resource name for the message, so the failure points to
    // the named view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
