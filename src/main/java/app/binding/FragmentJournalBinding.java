/*
 * Connects the journal fragment layout to a content container, a background image, a RecyclerView
 * and a SwipeRefreshLayout, under a FrameLayout root. inflate creates the tree from
 * fragment_journal and passes it to bind. bind casts the root, resolves four ids in order, and
 * either builds the binding or throws, naming the first missing id. Three of the views are exposed
 * under two field names each, and both names refer to the same object.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

public final class FragmentJournalBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final FrameLayout fragmentContentContainer;
    /**
     * Holds the view found under journalFragmentBackgroundImage; it is the same object as
     * journalFragmentBackgroundImage below.
     */
    @NonNull
    public final ImageView journalFragmentBackground;
    @NonNull
    public final ImageView journalFragmentBackgroundImage;
    @NonNull
    public final RecyclerView journalFragmentRecyclerView;
    /**
     * Same RecyclerView as journalFragmentRecyclerView; configuring either affects one list.
     */
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SwipeRefreshLayout journalFragmentSwipeToRefresh;
    /**
     * Same SwipeRefreshLayout as journalFragmentSwipeToRefresh, so refresh state set through one
     * name is seen through the other.
     */
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    public FragmentJournalBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootLayout,
        @NonNull FrameLayout fragmentContentContainer, @NonNull ImageView journalFragmentBackground,
        @NonNull RecyclerView journalFragmentRecyclerView,
        @NonNull SwipeRefreshLayout journalFragmentSwipeToRefresh) {
      this.rootView = rootView;
      this.fragmentContentContainer = fragmentContentContainer;
      this.journalFragmentBackground = journalFragmentBackground;
      // Both background fields get the single ImageView argument, so there is only one view behind
      // them.
      this.journalFragmentBackgroundImage = journalFragmentBackground;
      this.journalFragmentRecyclerView = journalFragmentRecyclerView;
      this.recyclerView = journalFragmentRecyclerView;
      this.journalFragmentSwipeToRefresh = journalFragmentSwipeToRefresh;
      this.swipeRefresh = journalFragmentSwipeToRefresh;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static FragmentJournalBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated detached; added to parent only when attachToParent is true, which needs a
      // non-null parent.
      View root = inflater.inflate(R.layout.fragment_journal, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static FragmentJournalBinding bind(@NonNull View rootView) {
      // The root is cast before the lookups, so a non-FrameLayout root throws ClassCastException
      // before any id is checked.
      FrameLayout rootLayout = (FrameLayout) rootView;
      int id;
      missingId: {
        id = R.id.fragmentContentContainer;
        FrameLayout fragmentContentContainer = ViewBindings.findChildViewById(rootView, R.id.fragmentContentContainer);
        if (fragmentContentContainer == null) {
          break missingId;
        }

        // The id searched is journalFragmentBackgroundImage, even though the local and the
        // constructor parameter use the shorter name.
        id = R.id.journalFragmentBackgroundImage;
        ImageView journalFragmentBackground = ViewBindings.findChildViewById(rootView, R.id.journalFragmentBackgroundImage);
        if (journalFragmentBackground == null) {
          break missingId;
        }

        id = R.id.journalFragmentRecyclerView;
        RecyclerView journalFragmentRecyclerView = ViewBindings.findChildViewById(rootView, R.id.journalFragmentRecyclerView);
        if (journalFragmentRecyclerView == null) {
          break missingId;
        }

        id = R.id.journalFragmentSwipeToRefresh;
        SwipeRefreshLayout journalFragmentSwipeToRefresh = ViewBindings.findChildViewById(rootView, R.id.journalFragmentSwipeToRefresh);
        if (journalFragmentSwipeToRefresh == null) {
          break missingId;
        }

        // The order of checks is fragmentContentContainer, journalFragmentBackgroundImage,
        // journalFragmentRecyclerView, journalFragmentSwipeToRefresh; when several are missing,
        // the earliest is reported.
        return new FragmentJournalBinding(rootLayout, rootLayout, fragmentContentContainer,
            journalFragmentBackground, journalFragmentRecyclerView, journalFragmentSwipeToRefresh);
      }
      // id was set before the failing lookup, so the message names that view.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
