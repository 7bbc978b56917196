/*
 * Binds the quality-selector dialog. Its LinearLayout root holds two TextView buttons, three
 * TextView tabs, three plain indicator Views and a RadioGroup. The inflate overloads create the
 * view tree, attach it to a parent only on request, and pass it to bind. bind looks up nine
 * children in a fixed order and throws at the first absent one. So a binding always holds non-null
 * references to all of them.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;

public final class DialogQualitySelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnOk;

  /**
   * Typed as plain View, so the layout may use any view class for this ID without breaking the
   * lookup.
   */
  @NonNull
  public final View indicatorAudio;

  @NonNull
  public final View indicatorText;

  @NonNull
  public final View indicatorVideo;

  /**
   * The only RadioGroup in the binding. A view with this ID of another class throws
   * ClassCastException during bind.
   */
  @NonNull
  public final RadioGroup radioGroupTracks;

  @NonNull
  public final TextView tabAudio;

  @NonNull
  public final TextView tabText;

  @NonNull
  public final TextView tabVideo;

  /**
   * Private, so only bind creates instances, after all nine lookups succeed.
   */
  private DialogQualitySelectorBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnOk, @NonNull View indicatorAudio, @NonNull View indicatorText,
      @NonNull View indicatorVideo, @NonNull RadioGroup radioGroupTracks,
      @NonNull TextView tabAudio, @NonNull TextView tabText, @NonNull TextView tabVideo) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.indicatorAudio = indicatorAudio;
    this.indicatorText = indicatorText;
    this.indicatorVideo = indicatorVideo;
    this.radioGroupTracks = radioGroupTracks;
    this.tabAudio = tabAudio;
    this.tabText = tabText;
    this.tabVideo = tabVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQualitySelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQualitySelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here so the layout root comes back. The parent supplies only layout params,
    // and the optional attach is done next.
    View root = inflater.inflate(R.layout.dialog_quality_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQualitySelectorBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is btnCancel, btnOk, indicatorAudio, indicatorText, indicatorVideo,
    // radioGroupTracks, tabAudio, tabText, tabVideo. id is reassigned before each, so a break
    // leaves it naming the failed one.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.indicatorAudio;
      // The three indicator lookups only fail on absence, never on class, because the target type
      // is View.
      View indicatorAudio = ViewBindings.findChildViewById(rootView, id);
      if (indicatorAudio == null) {
        break missingId;
      }

      id = R.id.indicatorText;
      View indicatorText = ViewBindings.findChildViewById(rootView, id);
      if (indicatorText == null) {
        break missingId;
      }

      id = R.id.indicatorVideo;
      View indicatorVideo = ViewBindings.findChildViewById(rootView, id);
      if (indicatorVideo == null) {
        break missingId;
      }

      id = R.id.radioGroupTracks;
      RadioGroup radioGroupTracks = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupTracks == null) {
        break missingId;
      }

      id = R.id.tabAudio;
      TextView tabAudio = ViewBindings.findChildViewById(rootView, id);
      if (tabAudio == null) {
        break missingId;
      }

      id = R.id.tabText;
      TextView tabText = ViewBindings.findChildViewById(rootView, id);
      if (tabText == null) {
        break missingId;
      }

      id = R.id.tabVideo;
      TextView tabVideo = ViewBindings.findChildViewById(rootView, id);
      if (tabVideo == null) {
        break missingId;
      }

      // The root is cast unchecked to LinearLayout, so another root class throws
      // ClassCastException.
      return new DialogQualitySelectorBinding((LinearLayout) rootView, btnCancel, btnOk,
          indicatorAudio, indicatorText, indicatorVideo, radioGroupTracks, tabAudio, tabText,
          tabVideo);
    }
    // For example, if the first five views are found but radioGroupTracks is not, id is
    // R.id.radioGroupTracks. Its resource name is reported, and the three tabs are never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
