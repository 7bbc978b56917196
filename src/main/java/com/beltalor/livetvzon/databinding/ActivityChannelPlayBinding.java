/*
 * Connects the activity_channel_play layout to typed fields that the playback screen reads
 * directly. inflate creates the view tree detached, attaches it to a parent only on request, and
 * hands the root to bind. bind walks the ids in a fixed order and keeps the last id tried in a
 * local, so the failure branch can name it. It calls the private constructor only once every
 * lookup has succeeded.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for activity_channel_play. All seventeen child views are required, and bind throws
 * NullPointerException on the first one absent in lookup order. main is the RelativeLayout root
 * itself.
 */
public final class ActivityChannelPlayBinding implements ViewBinding {
  /**
   * Kept apart from the public main field so that getRoot can return it under the ViewBinding
   * contract; both fields hold the same RelativeLayout instance.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomContent;

  @NonNull
  public final MaterialButton btnRetryError;

  @NonNull
  public final ImageView btnUnlockOverlay;

  @NonNull
  public final LinearLayout errorOverlay;

  @NonNull
  public final LinearLayout gestureOverlay;

  @NonNull
  public final ImageView ivGestureIcon;

  @NonNull
  public final ImageView ivWatermarkLogo;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final FrameLayout playerHolder;

  /**
   * The field has the Media3 PlayerView type, so bind casts the found view to that class. If the
   * playerView id sits on a view of another type, bind fails with ClassCastException rather than
   * the missing-view exception.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final RecyclerView recyclerChannels;

  @NonNull
  public final LinearLayout sourceChipContainerOutside;

  @NonNull
  public final HorizontalScrollView sourceScrollOutside;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvGestureValue;

  @NonNull
  public final TextView tvLoadingText;

  /**
   * Only bind calls this constructor, and only after every lookup has returned non-null. That is
   * what backs the NonNull annotations on the fields.
   */
  private ActivityChannelPlayBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomContent, @NonNull MaterialButton btnRetryError,
      @NonNull ImageView btnUnlockOverlay, @NonNull LinearLayout errorOverlay,
      @NonNull LinearLayout gestureOverlay, @NonNull ImageView ivGestureIcon,
      @NonNull ImageView ivWatermarkLogo, @NonNull ProgressBar loadingBar,
      @NonNull LinearLayout loadingLayout, @NonNull RelativeLayout main,
      @NonNull FrameLayout playerHolder, @NonNull PlayerView playerView,
      @NonNull RecyclerView recyclerChannels, @NonNull LinearLayout sourceChipContainerOutside,
      @NonNull HorizontalScrollView sourceScrollOutside, @NonNull TextView tvErrorMessage,
      @NonNull TextView tvGestureValue, @NonNull TextView tvLoadingText) {
    this.rootView = rootView;
    this.bottomContent = bottomContent;
    this.btnRetryError = btnRetryError;
    this.btnUnlockOverlay = btnUnlockOverlay;
    this.errorOverlay = errorOverlay;
    this.gestureOverlay = gestureOverlay;
    this.ivGestureIcon = ivGestureIcon;
    this.ivWatermarkLogo = ivWatermarkLogo;
    this.loadingBar = loadingBar;
    this.loadingLayout = loadingLayout;
    this.main = main;
    this.playerHolder = playerHolder;
    this.playerView = playerView;
    this.recyclerChannels = recyclerChannels;
    this.sourceChipContainerOutside = sourceChipContainerOutside;
    this.sourceScrollOutside = sourceScrollOutside;
    this.tvErrorMessage = tvErrorMessage;
    this.tvGestureValue = tvGestureValue;
    this.tvLoadingText = tvLoadingText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChannelPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container. The caller
    // must attach getRoot itself, for instance through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChannelPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater. Inflating with true would return the parent
    // instead of the layout root, and bind would then cast the parent to RelativeLayout.
    View root = inflater.inflate(R.layout.activity_channel_play, parent, false);
    // When attachToParent is true, parent must be non-null for addView to succeed.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChannelPlayBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // Each step writes id before its lookup, so when a break leaves the block, id still holds the
    // id that was not found. For example, a layout lacking errorOverlay passes the first three
    // lookups and breaks on the fourth with id set to R.id.errorOverlay.
    missingId: {
      id = R.id.bottomContent;
      // findChildViewById searches the root's descendants but not the root itself, and it returns
      // null when nothing matches instead of throwing.
      LinearLayout bottomContent = ViewBindings.findChildViewById(rootView, id);
      if (bottomContent == null) {
        break missingId;
      }

      id = R.id.btnRetryError;
      MaterialButton btnRetryError = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryError == null) {
        break missingId;
      }

      id = R.id.btnUnlockOverlay;
      ImageView btnUnlockOverlay = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlockOverlay == null) {
        break missingId;
      }

      id = R.id.errorOverlay;
      LinearLayout errorOverlay = ViewBindings.findChildViewById(rootView, id);
      if (errorOverlay == null) {
        break missingId;
      }

      id = R.id.gestureOverlay;
      LinearLayout gestureOverlay = ViewBindings.findChildViewById(rootView, id);
      if (gestureOverlay == null) {
        break missingId;
      }

      id = R.id.ivGestureIcon;
      ImageView ivGestureIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGestureIcon == null) {
        break missingId;
      }

      id = R.id.ivWatermarkLogo;
      ImageView ivWatermarkLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivWatermarkLogo == null) {
        break missingId;
      }

      id = R.id.loadingBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      // findChildViewById cannot return the root, so main comes from casting rootView. The same
      // cast is repeated for the constructor's rootView argument, and a root of another class
      // fails here with ClassCastException.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.playerHolder;
      FrameLayout playerHolder = ViewBindings.findChildViewById(rootView, id);
      if (playerHolder == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.recyclerChannels;
      RecyclerView recyclerChannels = ViewBindings.findChildViewById(rootView, id);
      if (recyclerChannels == null) {
        break missingId;
      }

      id = R.id.sourceChipContainerOutside;
      LinearLayout sourceChipContainerOutside = ViewBindings.findChildViewById(rootView, id);
      if (sourceChipContainerOutside == null) {
        break missingId;
      }

      id = R.id.sourceScrollOutside;
      HorizontalScrollView sourceScrollOutside = ViewBindings.findChildViewById(rootView, id);
      if (sourceScrollOutside == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvGestureValue;
      TextView tvGestureValue = ViewBindings.findChildViewById(rootView, id);
      if (tvGestureValue == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      // Reached only when no lookup broke out. The root is passed twice: once as rootView for
      // getRoot and once as main.
      return new ActivityChannelPlayBinding((RelativeLayout) rootView, bottomContent,
          btnRetryError, btnUnlockOverlay, errorOverlay, gestureOverlay, ivGestureIcon,
          ivWatermarkLogo, loadingBar, loadingLayout, main, playerHolder, playerView,
          recyclerChannels, sourceChipContainerOutside, sourceScrollOutside, tvErrorMessage,
          tvGestureValue, tvLoadingText);
    }
    // Resolves the id to a name such as com.beltalor.livetvzon:id/playerView, so the error names
    // the view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception propagates out of bind and both inflate overloads, so a layout that lacks one
    // of these ids never yields a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
