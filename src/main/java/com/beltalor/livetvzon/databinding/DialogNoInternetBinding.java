/*
 * Binds the no-internet dialog: a FrameLayout root holding a MaterialButton and a
 * LottieAnimationView. inflate builds the view tree, optionally adds it to a parent, and passes it
 * to bind. bind looks up btnRetry and then lottieNoInternet. It throws with the first missing
 * one's resource name, so a binding always carries both views.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.beltalor.livetvzon.R;
import com.google.android.material.button.MaterialButton;

public final class DialogNoInternetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final LottieAnimationView lottieNoInternet;

  /**
   * Private, so instances come only from bind once both children have been found.
   */
  private DialogNoInternetBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnRetry,
      @NonNull LottieAnimationView lottieNoInternet) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.lottieNoInternet = lottieNoInternet;
  }

  /**
   * Narrowed to FrameLayout, so callers get the root's real class without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNoInternetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNoInternetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is called with attach false so that the layout root, not the parent, is what bind
    // receives.
    View root = inflater.inflate(R.layout.dialog_no_internet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNoInternetBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup the block is exited with id naming the missing view. If btnRetry is
    // absent, lottieNoInternet is not searched for.
    missingId: {
      id = R.id.btnRetry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.lottieNoInternet;
      LottieAnimationView lottieNoInternet = ViewBindings.findChildViewById(rootView, id);
      if (lottieNoInternet == null) {
        break missingId;
      }

      // The root is cast to FrameLayout without a check, so any other root class throws
      // ClassCastException.
      return new DialogNoInternetBinding((FrameLayout) rootView, btnRetry, lottieNoInternet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
