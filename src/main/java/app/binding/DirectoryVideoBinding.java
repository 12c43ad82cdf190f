/*
 * Connects the directory video fragment layout to its widgets. These are the bottom menu and its
 * container, a background image, a download progress bar and start button, a ConstraintLayout
 * content container, a details list, text and video FrameLayouts, a fullscreen button and a
 * VideoView. inflate builds the tree from fragment_directory_video and hands it to bind. bind
 * resolves eleven ids in a fixed order and constructs the binding only when each one is found;
 * otherwise it throws, naming the first one missing. Callers read the public fields; the binding
 * keeps no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appex.oliverstravels.R;

import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu;

public final class DirectoryVideoBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final BottomMenu bottomMenu;
    @NonNull
    public final LinearLayout containerBottomMenu;
    @NonNull
    public final ImageView directoryItemBackground;
    @NonNull
    public final ProgressBar directoryVideoDownloadProgress;
    @NonNull
    public final ImageButton directoryVideoDownloadStart;
    /**
     * In this layout the container under fragment_content_container is a ConstraintLayout, so code
     * that shares that id with the other directory bindings must use this type here.
     */
    @NonNull
    public final ConstraintLayout fragmentContentContainer;
    @NonNull
    public final RecyclerView recyclerViewDirectoryDetails;
    @NonNull
    public final FrameLayout textContainer;
    @NonNull
    public final FrameLayout videoContainer;
    @NonNull
    public final ImageButton videoFullscreenButton;
    /**
     * The VideoView is exposed as found; this class does no playback setup.
     */
    @NonNull
    public final VideoView videoPlayer;

    /**
     * Twelve parameters in the order bind resolves them, with the root first; each is stored as
     * given.
     */
    public DirectoryVideoBinding(@NonNull FrameLayout rootView, @NonNull BottomMenu bottomMenu,
        @NonNull LinearLayout containerBottomMenu, @NonNull ImageView directoryItemBackground,
        @NonNull ProgressBar directoryVideoDownloadProgress,
        @NonNull ImageButton directoryVideoDownloadStart,
        @NonNull ConstraintLayout fragmentContentContainer,
        @NonNull RecyclerView recyclerViewDirectoryDetails, @NonNull FrameLayout textContainer,
        @NonNull FrameLayout videoContainer, @NonNull ImageButton videoFullscreenButton,
        @NonNull VideoView videoPlayer) {
      this.rootView = rootView;
      this.bottomMenu = bottomMenu;
      this.containerBottomMenu = containerBottomMenu;
      this.directoryItemBackground = directoryItemBackground;
      this.directoryVideoDownloadProgress = directoryVideoDownloadProgress;
      this.directoryVideoDownloadStart = directoryVideoDownloadStart;
      this.fragmentContentContainer = fragmentContentContainer;
      this.recyclerViewDirectoryDetails = recyclerViewDirectoryDetails;
      this.textContainer = textContainer;
      this.videoContainer = videoContainer;
      this.videoFullscreenButton = videoFullscreenButton;
      this.videoPlayer = videoPlayer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static DirectoryVideoBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The root is inflated unattached so parent only provides layout params, then attached
      // explicitly if requested; attachToParent true with a null parent fails at addView.
      View root = inflater.inflate(R.layout.fragment_directory_video, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static DirectoryVideoBinding bind(@NonNull View rootView) {
      // id follows each lookup. For example, if video_container is missing, the eight earlier
      // lookups succeed, the break fires with id at video_container, and the fullscreen button and
      // player are never searched.
      int id;
      missingId: {
        // The order is bottom_menu, container_bottom_menu, directory_item_background,
        // directoryVideoDownloadProgress, directoryVideoDownloadStart, fragment_content_container,
        // recycler_view_directory_details, text_container, video_container,
        // video_fullscreen_button, video_player.
        id = R.id.bottom_menu;
        BottomMenu bottomMenu = ViewBindings.findChildViewById(rootView, R.id.bottom_menu);
        if (bottomMenu == null) {
          break missingId;
        }

        id = R.id.container_bottom_menu;
        LinearLayout containerBottomMenu = ViewBindings.findChildViewById(rootView, R.id.container_bottom_menu);
        if (containerBottomMenu == null) {
          break missingId;
        }

        id = R.id.directory_item_background;
        ImageView directoryItemBackground = ViewBindings.findChildViewById(rootView, R.id.directory_item_background);
        if (directoryItemBackground == null) {
          break missingId;
        }

        id = R.id.directoryVideoDownloadProgress;
        ProgressBar directoryVideoDownloadProgress = ViewBindings.findChildViewById(rootView, R.id.directoryVideoDownloadProgress);
        if (directoryVideoDownloadProgress == null) {
          break missingId;
        }

        id = R.id.directoryVideoDownloadStart;
        ImageButton directoryVideoDownloadStart = ViewBindings.findChildViewById(rootView, R.id.directoryVideoDownloadStart);
        if (directoryVideoDownloadStart == null) {
          break missingId;
        }

        id = R.id.fragment_content_container;
        // Assigning to a ConstraintLayout local means a different container class under this id
        // throws ClassCastException, not the missing-view exception.
        ConstraintLayout fragmentContentContainer = ViewBindings.findChildViewById(rootView, R.id.fragment_content_container);
        if (fragmentContentContainer == null) {
          break missingId;
        }

        id = R.id.recycler_view_directory_details;
        RecyclerView recyclerViewDirectoryDetails = ViewBindings.findChildViewById(rootView, R.id.recycler_view_directory_details);
        if (recyclerViewDirectoryDetails == null) {
          break missingId;
        }

        id = R.id.text_container;
        FrameLayout textContainer = ViewBindings.findChildViewById(rootView, R.id.text_container);
        if (textContainer == null) {
          break missingId;
        }

        id = R.id.video_container;
        FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, R.id.video_container);
        if (videoContainer == null) {
          break missingId;
        }

        id = R.id.video_fullscreen_button;
        ImageButton videoFullscreenButton = ViewBindings.findChildViewById(rootView, R.id.video_fullscreen_button);
        if (videoFullscreenButton == null) {
          break missingId;
        }

        id = R.id.video_player;
        VideoView videoPlayer = ViewBindings.findChildViewById(rootView, R.id.video_player);
        if (videoPlayer == null) {
          break missingId;
        }

        // The root must be a FrameLayout for the cast to succeed.
        return new DirectoryVideoBinding((FrameLayout) rootView, bottomMenu, containerBottomMenu,
            directoryItemBackground, directoryVideoDownloadProgress, directoryVideoDownloadStart,
            fragmentContentContainer, recyclerViewDirectoryDetails, textContainer, videoContainer,
            videoFullscreenButton, videoPlayer);
      }
      // The message carries the full resource name of the id whose lookup returned null.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
