/*
 * Connects the voucher list screen layout to a content container, an included toolbar, a
 * RecyclerView and a background image, under a FrameLayout root. inflate builds the tree from
 * activity_vouchers_list and passes it to bind. bind looks up the ids in order, turns the toolbar
 * view into a ToolbarBinding as soon as it is found, and either builds the binding or throws,
 * naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

public final class VouchersListBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final FrameLayout contentContainer;
    /**
     * Holds a ToolbarBinding built from the included view rather than a raw View.
     */
    @NonNull
    public final ToolbarBinding includeToolbar;
    @NonNull
    public final RecyclerView vouchersList;
    @NonNull
    public final ImageView vouchersListBackground;

    public VouchersListBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentContainer,
        @NonNull ToolbarBinding includeToolbar, @NonNull RecyclerView vouchersList,
        @NonNull ImageView vouchersListBackground) {
      this.rootView = rootView;
      this.contentContainer = contentContainer;
      this.includeToolbar = includeToolbar;
      this.vouchersList = vouchersList;
      this.vouchersListBackground = vouchersListBackground;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static VouchersListBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static VouchersListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The attachToParent true path calls addView on parent, so it needs a non-null parent.
      View root = inflater.inflate(R.layout.activity_vouchers_list, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static VouchersListBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        // Lookups run contentContainer, includeToolbar, vouchersList, vouchersListBackground; the
        // first null stops the search and decides the id in the message.
        id = R.id.contentContainer;
        FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, R.id.contentContainer);
        if (contentContainer == null) {
          break missingId;
        }

        id = R.id.includeToolbar;
        View includeToolbar = ViewBindings.findChildViewById(rootView, R.id.includeToolbar);
        if (includeToolbar == null) {
          break missingId;
        }
        // ToolbarBinding.bind runs on the included view before vouchersList is looked up.
        ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

        id = R.id.vouchersList;
        RecyclerView vouchersList = ViewBindings.findChildViewById(rootView, R.id.vouchersList);
        if (vouchersList == null) {
          break missingId;
        }

        id = R.id.vouchersListBackground;
        ImageView vouchersListBackground = ViewBindings.findChildViewById(rootView, R.id.vouchersListBackground);
        if (vouchersListBackground == null) {
          break missingId;
        }

        // The root must be a FrameLayout for this cast to succeed.
        return new VouchersListBinding((FrameLayout) rootView, contentContainer,
            binding_includeToolbar, vouchersList, vouchersListBackground);
      }
      // id names the view whose lookup returned null, because it was set right before that lookup.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
