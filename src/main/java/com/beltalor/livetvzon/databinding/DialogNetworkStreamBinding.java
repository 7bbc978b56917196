/*
 * Binds the network-stream dialog, whose root is a NestedScrollView. Its children are a DRM-type
 * AutoCompleteTextView, an advanced-options LinearLayout and CheckBox, two TextView buttons, and
 * five EditTexts. The inflate overloads produce the view tree, attach it to a parent only on
 * request, and hand it to bind. bind looks up the ten children in a fixed order and throws at the
 * first absent one. So a binding exists only when every field references a real view in that tree.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;

public final class DialogNetworkStreamBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AutoCompleteTextView actDrmType;

  /**
   * A LinearLayout found inside the tree, separate from the NestedScrollView root.
   */
  @NonNull
  public final LinearLayout advancedContainer;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnPlay;

  @NonNull
  public final CheckBox cbAdvanceOptions;

  @NonNull
  public final EditText etDrmLicenseUrl;

  @NonNull
  public final EditText etOrigin;

  @NonNull
  public final EditText etReferrer;

  @NonNull
  public final EditText etStreamUrl;

  @NonNull
  public final EditText etUserAgent;

  /**
   * Private, so only bind creates instances, and only after all ten lookups have returned non-null
   * views.
   */
  private DialogNetworkStreamBinding(@NonNull NestedScrollView rootView,
      @NonNull AutoCompleteTextView actDrmType, @NonNull LinearLayout advancedContainer,
      @NonNull TextView btnCancel, @NonNull TextView btnPlay, @NonNull CheckBox cbAdvanceOptions,
      @NonNull EditText etDrmLicenseUrl, @NonNull EditText etOrigin, @NonNull EditText etReferrer,
      @NonNull EditText etStreamUrl, @NonNull EditText etUserAgent) {
    this.rootView = rootView;
    this.actDrmType = actDrmType;
    this.advancedContainer = advancedContainer;
    this.btnCancel = btnCancel;
    this.btnPlay = btnPlay;
    this.cbAdvanceOptions = cbAdvanceOptions;
    this.etDrmLicenseUrl = etDrmLicenseUrl;
    this.etOrigin = etOrigin;
    this.etReferrer = etReferrer;
    this.etStreamUrl = etStreamUrl;
    this.etUserAgent = etUserAgent;
  }

  /**
   * The return type is narrowed to NestedScrollView, so callers can use scroll methods without a
   * cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNetworkStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNetworkStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here so the returned view is the layout root. The parent is passed
    // only so the inflater can apply its layout params.
    View root = inflater.inflate(R.layout.dialog_network_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNetworkStreamBinding bind(@NonNull View rootView) {
    int id;
    // The order of lookups is actDrmType, advancedContainer, btnCancel, btnPlay, cbAdvanceOptions,
    // etDrmLicenseUrl, etOrigin, etReferrer, etStreamUrl, etUserAgent. The search stops at the
    // first one missing.
    missingId: {
      id = R.id.actDrmType;
      AutoCompleteTextView actDrmType = ViewBindings.findChildViewById(rootView, id);
      if (actDrmType == null) {
        break missingId;
      }

      id = R.id.advancedContainer;
      // The assignment through the generic lookup throws ClassCastException if the view with this
      // ID is not a LinearLayout, rather than taking the missing-view path.
      LinearLayout advancedContainer = ViewBindings.findChildViewById(rootView, id);
      if (advancedContainer == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      TextView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.cbAdvanceOptions;
      CheckBox cbAdvanceOptions = ViewBindings.findChildViewById(rootView, id);
      if (cbAdvanceOptions == null) {
        break missingId;
      }

      id = R.id.etDrmLicenseUrl;
      EditText etDrmLicenseUrl = ViewBindings.findChildViewById(rootView, id);
      if (etDrmLicenseUrl == null) {
        break missingId;
      }

      id = R.id.etOrigin;
      EditText etOrigin = ViewBindings.findChildViewById(rootView, id);
      if (etOrigin == null) {
        break missingId;
      }

      id = R.id.etReferrer;
      EditText etReferrer = ViewBindings.findChildViewById(rootView, id);
      if (etReferrer == null) {
        break missingId;
      }

      id = R.id.etStreamUrl;
      EditText etStreamUrl = ViewBindings.findChildViewById(rootView, id);
      if (etStreamUrl == null) {
        break missingId;
      }

      id = R.id.etUserAgent;
      EditText etUserAgent = ViewBindings.findChildViewById(rootView, id);
      if (etUserAgent == null) {
        break missingId;
      }

      // The root is cast unchecked to NestedScrollView, so a layout with a different root class
      // throws ClassCastException.
      return new DialogNetworkStreamBinding((NestedScrollView) rootView, actDrmType,
          advancedContainer, btnCancel, btnPlay, cbAdvanceOptions, etDrmLicenseUrl, etOrigin,
          etReferrer, etStreamUrl, etUserAgent);
    }
    // For example, if the first six views are found but etOrigin is not, id equals R.id.etOrigin
    // here. Its full resource name goes into the exception, and etReferrer, etStreamUrl and
    // etUserAgent are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
