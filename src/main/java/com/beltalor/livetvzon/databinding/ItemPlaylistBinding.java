/*
 * Binds one playlist row inflated from R.layout.item_playlist, exposing its name text and an
 * ImageView field named btnEditPlaylist. inflate creates the row and calls bind. bind looks up
 * both children by id and builds the binding only if each is found, otherwise it throws naming the
 * absent one. The LinearLayout root is available through getRoot.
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

public final class ItemPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnEditPlaylist;

  @NonNull
  public final TextView tvPlaylistName;

  /**
   * The constructor is private, so bindings exist only after bind has verified both children.
   */
  private ItemPlaylistBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnEditPlaylist,
      @NonNull TextView tvPlaylistName) {
    this.rootView = rootView;
    this.btnEditPlaylist = btnEditPlaylist;
    this.tvPlaylistName = tvPlaylistName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes the inflater return the row itself. The optional parent still supplies
    // LayoutParams.
    View root = inflater.inflate(R.layout.item_playlist, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaylistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in order, btnEditPlaylist first. The first null leaves this block with id
    // identifying that view.
    missingId: {
      id = R.id.btnEditPlaylist;
      ImageView btnEditPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (btnEditPlaylist == null) {
        break missingId;
      }

      id = R.id.tvPlaylistName;
      TextView tvPlaylistName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaylistName == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups, so a non-LinearLayout root fails with a
      // ClassCastException only when both children were found.
      return new ItemPlaylistBinding((LinearLayout) rootView, btnEditPlaylist, tvPlaylistName);
    }
    // The integer id becomes a resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
