/*
 * Binds the floating-player dialog: a LinearLayout root with a close TextView, a Spinner, a
 * SwitchCompat and two label TextViews. The inflate overloads create the view tree, attach it to a
 * parent only on request, and pass it to bind. bind looks up all five children in a fixed order
 * and throws at the first one it cannot find. As a result, a binding exists only when every field
 * is non-null. The views stay owned by the view tree, and the binding only holds references to
 * them.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;

public final class DialogFloatingPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final Spinner spinnerFloatingWindows;

  @NonNull
  public final SwitchCompat switchFloatingPlayer;

  @NonNull
  public final TextView tvFloatingPlayer;

  @NonNull
  public final TextView tvMaxFloatingWindows;

  /**
   * Private, so only bind builds instances, and it does so only after all five lookups have
   * returned non-null views.
   */
  private DialogFloatingPlayerBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClose,
      @NonNull Spinner spinnerFloatingWindows, @NonNull SwitchCompat switchFloatingPlayer,
      @NonNull TextView tvFloatingPlayer, @NonNull TextView tvMaxFloatingWindows) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.spinnerFloatingWindows = spinnerFloatingWindows;
    this.switchFloatingPlayer = switchFloatingPlayer;
    this.tvFloatingPlayer = tvFloatingPlayer;
    this.tvMaxFloatingWindows = tvMaxFloatingWindows;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFloatingPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFloatingPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view the layout root. Passing parent still
    // lets the inflater size the root with the parent's layout params.
    View root = inflater.inflate(R.layout.dialog_floating_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFloatingPlayerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id pointing at the view that was not found.
    // Later lookups are skipped.
    missingId: {
      id = R.id.btnClose;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.spinnerFloatingWindows;
      Spinner spinnerFloatingWindows = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFloatingWindows == null) {
        break missingId;
      }

      id = R.id.switchFloatingPlayer;
      // The generic lookup is assigned straight to SwitchCompat. A view with this ID of an
      // unrelated class throws ClassCastException here instead of taking the missing-view path.
      SwitchCompat switchFloatingPlayer = ViewBindings.findChildViewById(rootView, id);
      if (switchFloatingPlayer == null) {
        break missingId;
      }

      id = R.id.tvFloatingPlayer;
      TextView tvFloatingPlayer = ViewBindings.findChildViewById(rootView, id);
      if (tvFloatingPlayer == null) {
        break missingId;
      }

      id = R.id.tvMaxFloatingWindows;
      TextView tvMaxFloatingWindows = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxFloatingWindows == null) {
        break missingId;
      }

      return new DialogFloatingPlayerBinding((LinearLayout) rootView, btnClose,
          spinnerFloatingWindows, switchFloatingPlayer, tvFloatingPlayer, tvMaxFloatingWindows);
    }
    // For example, if btnClose and spinnerFloatingWindows are found but switchFloatingPlayer is
    // not, id equals R.id.switchFloatingPlayer. The full resource name of that ID ends up in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
