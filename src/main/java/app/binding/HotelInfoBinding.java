/*
 * Binds activity_hotel_info, the largest layout here: thirteen direct child lookups plus two
 * included layouts, with inclideLogo wrapped by ImageViewBinding and the toolbar wrapped by
 * ToolbarBinding. inflate builds the tree and calls bind, which checks each required ID in a fixed
 * order and stops at the first missing one, throwing a NullPointerException that names it. Every
 * looked-up view except the footer panel is kept in a final field, covering the contact texts,
 * social icons, features list and descriptions.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

public final class HotelInfoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final TextView hotelInfoAddress;

  @NonNull
  public final ImageView hotelInfoBackground;

  @NonNull
  public final TextView hotelInfoEmail;

  @NonNull
  public final ImageView hotelInfoFacebook;

  @NonNull
  public final RecyclerView hotelInfoFeatures;

  @NonNull
  public final ImageView hotelInfoInstagram;

  @NonNull
  public final TextView hotelInfoIntro;

  @NonNull
  public final TextView hotelInfoNestedLongDescription;

  @NonNull
  public final TextView hotelInfoPhone;

  @NonNull
  public final ImageView hotelInfoTwitter;

  @NonNull
  public final TextView hotelInfoWebsite;

  /**
   * Wraps the included logo view. ImageViewBinding.bind casts that view to ImageView, so the root
   * of the included layout must be an ImageView.
   */
  @NonNull
  public final ImageViewBinding inclideLogo;

  /**
   * Wraps the included toolbar view, whose root must be a Toolbar for ToolbarBinding.bind to
   * succeed.
   */
  @NonNull
  public final ToolbarBinding includeToolbar;

  // hotelInfoFooterPanel is required to be present but is not kept.
  public HotelInfoBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull TextView hotelInfoAddress,
      @NonNull ImageView hotelInfoBackground, @NonNull TextView hotelInfoEmail,
      @NonNull ImageView hotelInfoFacebook, @NonNull RecyclerView hotelInfoFeatures,
      @NonNull TextView hotelInfoFooterPanel, @NonNull ImageView hotelInfoInstagram,
      @NonNull TextView hotelInfoIntro, @NonNull TextView hotelInfoNestedLongDescription,
      @NonNull TextView hotelInfoPhone, @NonNull ImageView hotelInfoTwitter,
      @NonNull TextView hotelInfoWebsite, @NonNull ImageViewBinding inclideLogo,
      @NonNull ToolbarBinding includeToolbar) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.hotelInfoAddress = hotelInfoAddress;
    this.hotelInfoBackground = hotelInfoBackground;
    this.hotelInfoEmail = hotelInfoEmail;
    this.hotelInfoFacebook = hotelInfoFacebook;
    this.hotelInfoFeatures = hotelInfoFeatures;
    this.hotelInfoInstagram = hotelInfoInstagram;
    this.hotelInfoIntro = hotelInfoIntro;
    this.hotelInfoNestedLongDescription = hotelInfoNestedLongDescription;
    this.hotelInfoPhone = hotelInfoPhone;
    this.hotelInfoTwitter = hotelInfoTwitter;
    this.hotelInfoWebsite = hotelInfoWebsite;
    this.inclideLogo = inclideLogo;
    this.includeToolbar = includeToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HotelInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HotelInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters while inflating; the root is added to parent below
    // only on request. This keeps bind working on the layout's own FrameLayout root.
    View root = inflater.inflate(R.layout.activity_hotel_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HotelInfoBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup assigns id first, so whichever check breaks out of this block leaves id naming
    // the view that was not found. Later lookups are skipped once one fails.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.hotelInfoAddress;
      TextView hotelInfoAddress = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoAddress == null) {
        break missingId;
      }

      id = R.id.hotelInfoBackground;
      ImageView hotelInfoBackground = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoBackground == null) {
        break missingId;
      }

      id = R.id.hotelInfoEmail;
      TextView hotelInfoEmail = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoEmail == null) {
        break missingId;
      }

      id = R.id.hotelInfoFacebook;
      ImageView hotelInfoFacebook = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoFacebook == null) {
        break missingId;
      }

      id = R.id.hotelInfoFeatures;
      RecyclerView hotelInfoFeatures = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoFeatures == null) {
        break missingId;
      }

      // The footer panel is fetched as a TextView and checked, so its absence aborts binding just
      // like the absence of a view that is kept.
      id = R.id.hotelInfoFooterPanel;
      TextView hotelInfoFooterPanel = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoFooterPanel == null) {
        break missingId;
      }

      id = R.id.hotelInfoInstagram;
      ImageView hotelInfoInstagram = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoInstagram == null) {
        break missingId;
      }

      id = R.id.hotelInfoIntro;
      TextView hotelInfoIntro = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoIntro == null) {
        break missingId;
      }

      id = R.id.hotelInfoNestedLongDescription;
      TextView hotelInfoNestedLongDescription = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoNestedLongDescription == null) {
        break missingId;
      }

      id = R.id.hotelInfoPhone;
      TextView hotelInfoPhone = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoPhone == null) {
        break missingId;
      }

      id = R.id.hotelInfoTwitter;
      ImageView hotelInfoTwitter = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoTwitter == null) {
        break missingId;
      }

      id = R.id.hotelInfoWebsite;
      TextView hotelInfoWebsite = ViewBindings.findChildViewById(rootView, id);
      if (hotelInfoWebsite == null) {
        break missingId;
      }

      id = R.id.inclideLogo;
      View inclideLogo = ViewBindings.findChildViewById(rootView, id);
      if (inclideLogo == null) {
        break missingId;
      }
      // The logo binding is built only after its null check. ImageViewBinding.bind casts the view,
      // so a logo root that is not an ImageView throws ClassCastException instead of the
      // missing-view exception.
      ImageViewBinding binding_inclideLogo = ImageViewBinding.bind(inclideLogo);

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      // Arguments must follow the constructor's parameter order exactly. Many neighbours share a
      // type (TextView or ImageView), so swapping two of them would still compile but would store
      // the wrong views in the fields.
      return new HotelInfoBinding((FrameLayout) rootView, contentContainer, hotelInfoAddress,
          hotelInfoBackground, hotelInfoEmail, hotelInfoFacebook, hotelInfoFeatures,
          hotelInfoFooterPanel, hotelInfoInstagram, hotelInfoIntro, hotelInfoNestedLongDescription,
          hotelInfoPhone, hotelInfoTwitter, hotelInfoWebsite, binding_inclideLogo,
          binding_includeToolbar);
    }
    // Resolves the failing numeric ID to its resource name, so the message shows which of the many
    // required views the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
