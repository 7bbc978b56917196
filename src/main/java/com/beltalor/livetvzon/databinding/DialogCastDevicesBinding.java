/*
 * Holds the inflated cast-devices dialog, whose root is a LinearLayout with no child views bound.
 * Both inflate overloads end in bind, so a binding built from a fresh inflation matches one built
 * over an existing view.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.beltalor.livetvzon.R;

public final class DialogCastDevicesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DialogCastDevicesBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCastDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCastDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater take layout params from it. Attaching
    // is done by hand so that inflate returns the layout's own root, not the parent, and bind
    // always gets that root.
    View root = inflater.inflate(R.layout.dialog_cast_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCastDevicesBinding bind(@NonNull View rootView) {
    // Only this binding checks for null explicitly, because it looks up no children that would
    // otherwise touch rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view class fails here with ClassCastException.
    return new DialogCastDevicesBinding((LinearLayout) rootView);
  }
}
