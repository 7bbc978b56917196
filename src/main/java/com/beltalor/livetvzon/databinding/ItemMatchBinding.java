/*
 * Wraps one inflated match card and keeps direct references to its team, crest, league, date, time
 * and status views, so callers can fill a card without repeated id lookups. Both inflate overloads
 * build the tree from R.layout.item_match and pass it to bind. bind resolves every required child
 * by id and then constructs the instance. bind can also be called on its own, on a view that was
 * inflated elsewhere. Once built, a binding does not change: every field is final and non-null,
 * and getRoot returns the card.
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
import com.beltalor.livetvzon.ui.widgets.ShieldImageView;

public final class ItemMatchBinding implements ViewBinding {
  /**
   * This is the same object as cardRoot, because bind casts the one root view into both.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardRoot;

  @NonNull
  public final LinearLayout contentRoot;

  /**
   * The team crest uses the app's own ShieldImageView widget. The layout must declare that type
   * under this id, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ShieldImageView imgTeam1;

  @NonNull
  public final ShieldImageView imgTeam2;

  @NonNull
  public final ImageView ivLeagueIcon;

  /**
   * This field is typed as a plain View, so without a cast only generic View operations such as
   * visibility or background are available.
   */
  @NonNull
  public final View liveDot;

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
   * The constructor is private, so instances come only from bind, which guarantees that every
   * argument was found in the tree.
   */
  private ItemMatchBinding(@NonNull CardView rootView, @NonNull CardView cardRoot,
      @NonNull LinearLayout contentRoot, @NonNull ShieldImageView imgTeam1,
      @NonNull ShieldImageView imgTeam2, @NonNull ImageView ivLeagueIcon, @NonNull View liveDot,
      @NonNull TextView tvBottomStatus, @NonNull TextView tvDate, @NonNull TextView tvLeague,
      @NonNull LottieAnimationView tvStatus, @NonNull TextView tvTeam1, @NonNull TextView tvTeam2,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
    this.contentRoot = contentRoot;
    this.imgTeam1 = imgTeam1;
    this.imgTeam2 = imgTeam2;
    this.ivLeagueIcon = ivLeagueIcon;
    this.liveDot = liveDot;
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
  public static ItemMatchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container to build LayoutParams from, so the root's
    // layout_ attributes are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attach false, so it returns the card itself rather than
    // the parent. A non-null parent still supplies matching LayoutParams.
    View root = inflater.inflate(R.layout.item_match, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching. A null result leaves this block with id naming the
    // first view not found, in the fixed order below. For example, if contentRoot and imgTeam1
    // resolve but imgTeam2 does not, id holds R.id.imgTeam2.
    missingId: {
      // The root itself is the card. A root that is not a CardView fails here with a
      // ClassCastException, before any id lookup runs.
      CardView cardRoot = (CardView) rootView;

      id = R.id.contentRoot;
      // findChildViewById searches the root's descendants and returns null when no view carries
      // the id.
      LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.imgTeam1;
      ShieldImageView imgTeam1 = ViewBindings.findChildViewById(rootView, id);
      if (imgTeam1 == null) {
        break missingId;
      }

      id = R.id.imgTeam2;
      ShieldImageView imgTeam2 = ViewBindings.findChildViewById(rootView, id);
      if (imgTeam2 == null) {
        break missingId;
      }

      id = R.id.ivLeagueIcon;
      ImageView ivLeagueIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLeagueIcon == null) {
        break missingId;
      }

      id = R.id.liveDot;
      View liveDot = ViewBindings.findChildViewById(rootView, id);
      if (liveDot == null) {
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

      // This line is reached only when all twelve lookups returned a view.
      return new ItemMatchBinding((CardView) rootView, cardRoot, contentRoot, imgTeam1, imgTeam2,
          ivLeagueIcon, liveDot, tvBottomStatus, tvDate, tvLeague, tvStatus, tvTeam1, tvTeam2,
          tvTime);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message ends
    // in a form such as id/tvTime.
    String missingId = rootView.getResources().getResourceName(id);
    // Every absent view is reported as a NullPointerException, whichever view it is.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
