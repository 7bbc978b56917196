/*
 * Binds the low-quality-mode dialog: a LinearLayout root with a close TextView, a SwitchCompat and
 * a label TextView. inflate creates the tree, adds it to a parent if attachToParent is true, and
 * then calls bind. bind finds btnClose, switchLowQuality and tvLowQuality in that order. It throws
 * with the missing view's resource name at the first one that is absent, so a constructed binding
 * never holds a null field.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;

public final class DialogLowQualityModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final SwitchCompat switchLowQuality;

  @NonNull
  public final TextView tvLowQuality;

  /**
   * Private, so the only instances are those bind creates after all three lookups succeed.
   */
  private DialogLowQualityModeBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClose,
      @NonNull SwitchCompat switchLowQuality, @NonNull TextView tvLowQuality) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.switchLowQuality = switchLowQuality;
    this.tvLowQuality = tvLowQuality;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLowQualityModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLowQualityModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_low_quality_mode, parent, false);
    if (attachToParent) {
      // This line dereferences parent, so attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLowQualityModeBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup. On a break it therefore names the view that failed, not
    // the last one found.
    missingId: {
      id = R.id.btnClose;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.switchLowQuality;
      SwitchCompat switchLowQuality = ViewBindings.findChildViewById(rootView, id);
      if (switchLowQuality == null) {
        break missingId;
      }

      id = R.id.tvLowQuality;
      TextView tvLowQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvLowQuality == null) {
        break missingId;
      }

      // The root is cast to LinearLayout without a check, so a different root class throws
      // ClassCastException.
      return new DialogLowQualityModeBinding((LinearLayout) rootView, btnClose, switchLowQuality,
          tvLowQuality);
    }
    // With btnClose present but switchLowQuality absent, id is R.id.switchLowQuality. The message
    // names that ID, and tvLowQuality is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
