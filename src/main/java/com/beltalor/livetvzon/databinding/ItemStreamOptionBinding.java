/*
 * Binds a layout, R.layout.item_stream_option, whose root is a single TextView that doubles as the
 * stream name field. inflate builds it and calls bind. bind performs no id lookup, because the
 * only view is the root.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.beltalor.livetvzon.R;

public final class ItemStreamOptionBinding implements ViewBinding {
  /**
   * This is the same object as tvStreamName.
   */
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvStreamName;

  /**
   * The constructor is private, so only bind constructs instances.
   */
  private ItemStreamOptionBinding(@NonNull TextView rootView, @NonNull TextView tvStreamName) {
    this.rootView = rootView;
    this.tvStreamName = tvStreamName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStreamOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStreamOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes the inflater return the TextView itself rather than the parent.
    View root = inflater.inflate(R.layout.item_stream_option, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStreamOptionBinding bind(@NonNull View rootView) {
    // A null argument is rejected here with a NullPointerException whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with a ClassCastException.
    TextView tvStreamName = (TextView) rootView;

    return new ItemStreamOptionBinding((TextView) rootView, tvStreamName);
  }
}
