/*
 * Binds one selectable chip inflated from R.layout.item_source_chip: a FrameLayout root holding a
 * LinearLayout chip body, a check ImageView and a name TextView. inflate builds the tree and
 * passes it to bind. bind finds each of the three children by id and builds the binding only when
 * all exist. Unlike bindings that reuse their root as a field, chipRoot here is a separate child
 * found by its own id.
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

/**
 * The outer FrameLayout returned by getRoot, distinct from chipRoot.
 */
public final class ItemSourceChipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is a descendant located by R.id.chipRoot, not the root view itself.
   */
  @NonNull
  public final LinearLayout chipRoot;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final TextView tvChipName;

  /**
   * The constructor is private, so only bind creates instances, once all three children are
   * resolved.
   */
  private ItemSourceChipBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout chipRoot,
      @NonNull ImageView ivCheck, @NonNull TextView tvChipName) {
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
  public static ItemSourceChipBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not applied until the chip is placed
    // in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSourceChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the FrameLayout rather than the parent.
    View root = inflater.inflate(R.layout.item_source_chip, parent, false);
    // If attachToParent is true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSourceChipBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id being searched, so a break leaves it naming the first absent child in
    // the order chipRoot, ivCheck, tvChipName.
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

      // The root is cast to FrameLayout only after all lookups, so a wrong root type surfaces here
      // as a ClassCastException.
      return new ItemSourceChipBinding((FrameLayout) rootView, chipRoot, ivCheck, tvChipName);
    }
    // The exception message names the absent view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
