/*
 * Holds typed references to every view of the player screen's layout, built once when the layout
 * is inflated or when an existing tree is bound. The inflate overloads create the tree and pass it
 * to bind. Bind looks up seventeen child views by id in a fixed order, stops at the first one
 * missing and turns that id into a NullPointerException message. Every field here is required, so
 * a successful bind guarantees no field is null. Callers reach the root through getRoot and the
 * children through the public final fields.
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

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * Kept private so callers go through getRoot; it and main refer to the same RelativeLayout once
   * bind succeeds.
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

  /**
   * The root view itself, set by a cast in bind rather than a child lookup, so it duplicates
   * rootView under a public name.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final FrameLayout playerHolder;

  /**
   * Bind assigns whatever view carries this id without an explicit check, so the layout must use a
   * PlayerView or subclass here or the assignment throws ClassCastException.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final RecyclerView recyclerMatches;

  @NonNull
  public final LinearLayout sourceChipContainer;

  @NonNull
  public final HorizontalScrollView sourceScroll;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvGestureValue;

  @NonNull
  public final TextView tvLoadingText;

  /**
   * Private so instances come only from bind, which has checked every child argument for null
   * beforehand.
   */
  private ActivityPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomContent, @NonNull MaterialButton btnRetryError,
      @NonNull ImageView btnUnlockOverlay, @NonNull LinearLayout errorOverlay,
      @NonNull LinearLayout gestureOverlay, @NonNull ImageView ivGestureIcon,
      @NonNull ImageView ivWatermarkLogo, @NonNull ProgressBar loadingBar,
      @NonNull LinearLayout loadingLayout, @NonNull RelativeLayout main,
      @NonNull FrameLayout playerHolder, @NonNull PlayerView playerView,
      @NonNull RecyclerView recyclerMatches, @NonNull LinearLayout sourceChipContainer,
      @NonNull HorizontalScrollView sourceScroll, @NonNull TextView tvErrorMessage,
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
    this.recyclerMatches = recyclerMatches;
    this.sourceChipContainer = sourceChipContainer;
    this.sourceScroll = sourceScroll;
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
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root gets no parent-derived layout parameters and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated layout root instead of parent, which
    // bind relies on for its root cast and child lookups.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // Attaching is a separate step, so a null parent with a true flag fails here with a
    // NullPointerException rather than inside the inflater.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id for the error message.
    int id;
    // Each lookup writes its id before searching, so whenever control breaks out, id names exactly
    // the view that was not found.
    missingId: {
      id = R.id.bottomContent;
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

      // The root cast happens mid-sequence. If the root is not a RelativeLayout, a
      // ClassCastException is thrown here and the checks from playerHolder onward never run.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.playerHolder;
      FrameLayout playerHolder = ViewBindings.findChildViewById(rootView, id);
      if (playerHolder == null) {
        break missingId;
      }

      id = R.id.playerView;
      // Worked case: with playerHolder present but both playerView and tvLoadingText missing, the
      // break happens here and the exception names playerView only.
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.recyclerMatches;
      RecyclerView recyclerMatches = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMatches == null) {
        break missingId;
      }

      id = R.id.sourceChipContainer;
      LinearLayout sourceChipContainer = ViewBindings.findChildViewById(rootView, id);
      if (sourceChipContainer == null) {
        break missingId;
      }

      id = R.id.sourceScroll;
      HorizontalScrollView sourceScroll = ViewBindings.findChildViewById(rootView, id);
      if (sourceScroll == null) {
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

      // Reaching this line means all seventeen lookups returned non-null, which is what lets every
      // field be declared @NonNull.
      return new ActivityPlayerBinding((RelativeLayout) rootView, bottomContent, btnRetryError,
          btnUnlockOverlay, errorOverlay, gestureOverlay, ivGestureIcon, ivWatermarkLogo,
          loadingBar, loadingLayout, main, playerHolder, playerView, recyclerMatches,
          sourceChipContainer, sourceScroll, tvErrorMessage, tvGestureValue, tvLoadingText);
    }
    // The message carries the full resource name, e.g. "com.beltalor.livetvzon:id/playerView", not
    // the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown type is NullPointerException, so handlers written only for other exception types
    // will not catch a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
