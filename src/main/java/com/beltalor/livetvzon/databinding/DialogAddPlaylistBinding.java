/*
 * Binds the add-playlist dialog layout, whose LinearLayout root holds four TextViews and two
 * EditText inputs. The inflate overloads create the tree and call bind. Bind resolves all six
 * children in declaration order and throws a NullPointerException naming the first one missing.
 * Since every field is checked, a returned instance has no null fields, so callers can use each
 * one without null checks.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;

public final class DialogAddPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView; bind assigns whatever view carries this id, so the layout must use a
   * TextView or subclass there or a ClassCastException follows.
   */
  @NonNull
  public final TextView btnAdd;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final EditText etUrl;

  @NonNull
  public final TextView tvDialogTitle;

  private DialogAddPlaylistBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAdd,
      @NonNull TextView btnCancel, @NonNull TextView btnDelete, @NonNull EditText etTitle,
      @NonNull EditText etUrl, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnCancel = btnCancel;
    this.btnDelete = btnDelete;
    this.etTitle = etTitle;
    this.etUrl = etUrl;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the view is neither attached nor given parent-derived layout parameters; any
    // attaching is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the LinearLayout root that bind casts, rather than parent.
    View root = inflater.inflate(R.layout.dialog_add_playlist, parent, false);
    // Attaching requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddPlaylistBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Lookups run in field order, so with both etTitle and etUrl missing the error names
      // etTitle.
      id = R.id.btnAdd;
      TextView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.etTitle;
      EditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.etUrl;
      EditText etUrl = ViewBindings.findChildViewById(rootView, id);
      if (etUrl == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout, and it
      // runs only after all six children were found.
      return new DialogAddPlaylistBinding((LinearLayout) rootView, btnAdd, btnCancel, btnDelete,
          etTitle, etUrl, tvDialogTitle);
    }
    // The id becomes its full resource name so the message identifies the missing view by name
    // rather than by a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
