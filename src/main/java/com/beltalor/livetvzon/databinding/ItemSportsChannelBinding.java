/*
 * Binds one channel row inflated from R.layout.item_sports_channel, giving typed access to its
 * channel image and name text. inflate builds the row and delegates to bind. bind finds the image
 * and the name by id, takes the LinearLayout root as itemRoot, and throws naming the first absent
 * view. getRoot returns the same LinearLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;

public final class ItemSportsChannelBinding implements ViewBinding {
  /**
   * This is the same object as itemRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgChannel;

  /**
   * This is the row root itself, assigned by a cast in bind rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout itemRoot;

  @NonNull
  public final TextView tvChannelName;

  /**
   * The constructor is private, so only bind creates bindings, once both lookups have succeeded.
   */
  private ItemSportsChannelBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgChannel,
      @NonNull LinearLayout itemRoot, @NonNull TextView tvChannelName) {
    this.rootView = rootView;
    this.imgChannel = imgChannel;
    this.itemRoot = itemRoot;
    this.tvChannelName = tvChannelName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSportsChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the row's layout_ attributes are not turned into LayoutParams when it is
    // inflated.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSportsChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes the inflater return the row itself.
    View root = inflater.inflate(R.layout.item_sports_channel, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSportsChannelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order is imgChannel, then the root cast, then tvChannelName. A null lookup breaks with
    // id holding that view's id.
    missingId: {
      id = R.id.imgChannel;
      ImageView imgChannel = ViewBindings.findChildViewById(rootView, id);
      if (imgChannel == null) {
        break missingId;
      }

      // This cast runs only after imgChannel is found, so an absent imgChannel is reported before
      // a wrong root type would raise a ClassCastException.
      LinearLayout itemRoot = (LinearLayout) rootView;

      id = R.id.tvChannelName;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      return new ItemSportsChannelBinding((LinearLayout) rootView, imgChannel, itemRoot,
          tvChannelName);
    }
    // The message names the absent view through its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
