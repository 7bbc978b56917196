/*
 * Binds one chip inflated from R.layout.item_source_chip_player. Its structure matches the other
 * source chip binding in this package: a FrameLayout root, a LinearLayout chip body found by id, a
 * check ImageView and a name TextView. inflate builds the tree and hands it to bind. bind resolves
 * the three children in a fixed order and throws naming the first absent one. A finished binding
 * exposes the outer FrameLayout through getRoot.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;

public final class ItemSourceChipPlayerBinding implements ViewBinding {
  /**
   * The outer container, separate from chipRoot, which lies inside it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is looked up by R.id.chipRoot among the root's descendants, not taken from the root
   * itself.
   */
  @NonNull
  public final LinearLayout chipRoot;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final TextView tvChipName;

  /**
   * The constructor is private, so construction happens only in bind, once every child has been
   * found.
   */
  private ItemSourceChipPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout chipRoot, @NonNull ImageView ivCheck, @NonNull TextView tvChipName) {
    this.rootView = rootView;
    this.chipRoot = chipRoot;
    this.ivCheck = ivCheck;
    this.tvChipName = tvChipName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSourceChipPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload has no parent, so the chip's layout_ attributes produce no LayoutParams at
    // inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSourceChipPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the chip root itself. The parent, when given, only shapes its
    // LayoutParams.
    View root = inflater.inflate(R.layout.item_source_chip_player, parent, false);
    // A true attachToParent requires a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSourceChipPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks with id set to that child's id. For example, an absent ivCheck
    // stops the search before tvChipName is tried.
    missingId: {
      id = R.id.chipRoot;
      LinearLayout chipRoot = ViewBindings.findChildViewById(rootView, id);
      if (chipRoot == null) {
        break missingId;
      }

      id = R.id.ivCheck;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.tvChipName;
      TextView tvChipName = ViewBindings.findChildViewById(rootView, id);
      if (tvChipName == null) {
        break missingId;
      }

      // The root cast happens last, so a non-FrameLayout root fails here after the lookups
      // succeed.
      return new ItemSourceChipPlayerBinding((FrameLayout) rootView, chipRoot, ivCheck, tvChipName);
    }
    // getResourceName converts the id so the message reads as a view name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
