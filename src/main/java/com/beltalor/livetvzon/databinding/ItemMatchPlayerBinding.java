/*
 * Holds typed references to the views of one card inflated from R.layout.item_match_player. It
 * carries the same fields as the match card binding in this package, minus the live indicator
 * view, and here the team images are plain ImageViews. inflate creates the tree and delegates to
 * bind. bind resolves eleven required children by id and fails on the first one it cannot find. A
 * finished binding is immutable and exposes the card through getRoot.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.beltalor.livetvzon.R;

public final class ItemMatchPlayerBinding implements ViewBinding {
  /**
   * This is the same object as cardRoot, because bind uses the root view for both.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardRoot;

  @NonNull
  public final LinearLayout contentRoot;

  /**
   * Both team image fields are plain ImageViews, so any ImageView subclass declared under these
   * ids satisfies the assignment in bind.
   */
  @NonNull
  public final ImageView imgTeam1;

  @NonNull
  public final ImageView imgTeam2;

  @NonNull
  public final ImageView ivLeagueIcon;

  @NonNull
  public final TextView tvBottomStatus;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvLeague;

  /**
   * Unlike the other tv fields, which are TextViews, this one is typed as a LottieAnimationView.
   */
  @NonNull
  public final LottieAnimationView tvStatus;

  @NonNull
  public final TextView tvTeam1;

  @NonNull
  public final TextView tvTeam2;

  @NonNull
  public final TextView tvTime;

  /**
   * The constructor is private, so only bind creates instances, after confirming that every view
   * exists.
   */
  private ItemMatchPlayerBinding(@NonNull CardView rootView, @NonNull CardView cardRoot,
      @NonNull LinearLayout contentRoot, @NonNull ImageView imgTeam1, @NonNull ImageView imgTeam2,
      @NonNull ImageView ivLeagueIcon, @NonNull TextView tvBottomStatus, @NonNull TextView tvDate,
      @NonNull TextView tvLeague, @NonNull LottieAnimationView tvStatus, @NonNull TextView tvTeam1,
      @NonNull TextView tvTeam2, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
    this.contentRoot = contentRoot;
    this.imgTeam1 = imgTeam1;
    this.imgTeam2 = imgTeam2;
    this.ivLeagueIcon = ivLeagueIcon;
    this.tvBottomStatus = tvBottomStatus;
    this.tvDate = tvDate;
    this.tvLeague = tvLeague;
    this.tvStatus = tvStatus;
    this.tvTeam1 = tvTeam1;
    this.tvTeam2 = tvTeam2;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatchPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes no parent, so the root's layout_ attributes are not turned into
    // LayoutParams at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatchPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return the card rather than the parent. The
    // parent, if given, still determines the LayoutParams type.
    View root = inflater.inflate(R.layout.item_match_player, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatchPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup records its id first, so a break from this block leaves id naming the first
    // absent view. For example, a layout lacking tvDate but holding everything before it breaks
    // with id equal to R.id.tvDate.
    missingId: {
      // A root that is not a CardView throws a ClassCastException here, before any child lookup.
      CardView cardRoot = (CardView) rootView;

      id = R.id.contentRoot;
      // The search covers descendants of the root and yields null when no view has this id.
      LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.imgTeam1;
      ImageView imgTeam1 = ViewBindings.findChildViewById(rootView, id);
      if (imgTeam1 == null) {
        break missingId;
      }

      id = R.id.imgTeam2;
      ImageView imgTeam2 = ViewBindings.findChildViewById(rootView, id);
      if (imgTeam2 == null) {
        break missingId;
      }

      id = R.id.ivLeagueIcon;
      ImageView ivLeagueIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLeagueIcon == null) {
        break missingId;
      }

      id = R.id.tvBottomStatus;
      TextView tvBottomStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomStatus == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvLeague;
      TextView tvLeague = ViewBindings.findChildViewById(rootView, id);
      if (tvLeague == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      LottieAnimationView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTeam1;
      TextView tvTeam1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTeam1 == null) {
        break missingId;
      }

      id = R.id.tvTeam2;
      TextView tvTeam2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTeam2 == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // This line runs only after all eleven lookups succeeded.
      return new ItemMatchPlayerBinding((CardView) rootView, cardRoot, contentRoot, imgTeam1,
          imgTeam2, ivLeagueIcon, tvBottomStatus, tvDate, tvLeague, tvStatus, tvTeam1, tvTeam2,
          tvTime);
    }
    // The resource name replaces the bare integer in the message, naming the view by its entry in
    // the layout's id space.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
