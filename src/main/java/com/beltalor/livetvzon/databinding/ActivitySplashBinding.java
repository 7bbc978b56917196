/*
 * Gives typed access to the splash layout's logo, texts, glow views and loading indicator parts.
 * The inflate overloads produce the view tree and delegate to bind. Bind resolves fifteen child
 * views by id in field order, casts the root to ConstraintLayout and constructs the holder only
 * when every lookup succeeded. All fields are required, so after bind returns none is null, while
 * a missing view ends binding with a NullPointerException naming it. The six loading dots are
 * separate fields with no array or list, so code that works on them as a group must refer to each
 * by name.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;

public final class ActivitySplashBinding implements ViewBinding {
  /**
   * Private handle on the root, returned unchanged by getRoot and identical to main after bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout centerContent;

  /**
   * Typed only as View, so any view class carrying this id satisfies bind, and subclass methods
   * need a cast by the caller.
   */
  @NonNull
  public final View glowBottom;

  @NonNull
  public final View glowTop;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout loadingContainer;

  /**
   * Each dot is looked up separately in bind; any one missing stops binding even when the others
   * are present.
   */
  @NonNull
  public final View loadingDot1;

  @NonNull
  public final View loadingDot2;

  @NonNull
  public final View loadingDot3;

  @NonNull
  public final View loadingDot4;

  @NonNull
  public final View loadingDot5;

  @NonNull
  public final View loadingDot6;

  @NonNull
  public final LinearLayout loadingDotsContainer;

  /**
   * Same instance as rootView, assigned by casting the root in bind rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvTagline;

  /**
   * Private so the only path to an instance is bind, after all non-null checks have passed.
   */
  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout centerContent, @NonNull View glowBottom, @NonNull View glowTop,
      @NonNull ImageView ivLogo, @NonNull LinearLayout loadingContainer, @NonNull View loadingDot1,
      @NonNull View loadingDot2, @NonNull View loadingDot3, @NonNull View loadingDot4,
      @NonNull View loadingDot5, @NonNull View loadingDot6,
      @NonNull LinearLayout loadingDotsContainer, @NonNull ConstraintLayout main,
      @NonNull TextView tvAppName, @NonNull TextView tvLoadingText, @NonNull TextView tvTagline) {
    this.rootView = rootView;
    this.centerContent = centerContent;
    this.glowBottom = glowBottom;
    this.glowTop = glowTop;
    this.ivLogo = ivLogo;
    this.loadingContainer = loadingContainer;
    this.loadingDot1 = loadingDot1;
    this.loadingDot2 = loadingDot2;
    this.loadingDot3 = loadingDot3;
    this.loadingDot4 = loadingDot4;
    this.loadingDot5 = loadingDot5;
    this.loadingDot6 = loadingDot6;
    this.loadingDotsContainer = loadingDotsContainer;
    this.main = main;
    this.tvAppName = tvAppName;
    this.tvLoadingText = tvLoadingText;
    this.tvTagline = tvTagline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the layout's root gets no parent-derived layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here so the inflater returns the layout root, which bind
    // then casts. Attaching afterwards through addView gives the same tree placement.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // With attachToParent true the caller must pass a non-null parent, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.centerContent;
      LinearLayout centerContent = ViewBindings.findChildViewById(rootView, id);
      if (centerContent == null) {
        break missingId;
      }

      id = R.id.glowBottom;
      View glowBottom = ViewBindings.findChildViewById(rootView, id);
      if (glowBottom == null) {
        break missingId;
      }

      id = R.id.glowTop;
      View glowTop = ViewBindings.findChildViewById(rootView, id);
      if (glowTop == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      // Example: if loadingDot3 is absent, dots 1 and 2 have already been found and id now holds
      // R.id.loadingDot3. The break here then skips dots 4 to 6 and every later lookup.
      id = R.id.loadingDot1;
      View loadingDot1 = ViewBindings.findChildViewById(rootView, id);
      if (loadingDot1 == null) {
        break missingId;
      }

      id = R.id.loadingDot2;
      View loadingDot2 = ViewBindings.findChildViewById(rootView, id);
      if (loadingDot2 == null) {
        break missingId;
      }

      id = R.id.loadingDot3;
      View loadingDot3 = ViewBindings.findChildViewById(rootView, id);
      if (loadingDot3 == null) {
        break missingId;
      }

      id = R.id.loadingDot4;
      View loadingDot4 = ViewBindings.findChildViewById(rootView, id);
      if (loadingDot4 == null) {
        break missingId;
      }

      id = R.id.loadingDot5;
      View loadingDot5 = ViewBindings.findChildViewById(rootView, id);
      if (loadingDot5 == null) {
        break missingId;
      }

      id = R.id.loadingDot6;
      View loadingDot6 = ViewBindings.findChildViewById(rootView, id);
      if (loadingDot6 == null) {
        break missingId;
      }

      id = R.id.loadingDotsContainer;
      LinearLayout loadingDotsContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingDotsContainer == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after the twelve
      // views above were found and before the three text views are checked.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvTagline;
      TextView tvTagline = ViewBindings.findChildViewById(rootView, id);
      if (tvTagline == null) {
        break missingId;
      }

      // All fifteen children are non-null at this point, matching the @NonNull declarations on
      // every field.
      return new ActivitySplashBinding((ConstraintLayout) rootView, centerContent, glowBottom,
          glowTop, ivLogo, loadingContainer, loadingDot1, loadingDot2, loadingDot3, loadingDot4,
          loadingDot5, loadingDot6, loadingDotsContainer, main, tvAppName, tvLoadingText, tvTagline);
    }
    // Produces a name such as "com.beltalor.livetvzon:id/tvTagline" for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
