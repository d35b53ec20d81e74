/*
 * Binds layout_login_account_select, whose ConstraintLayout root holds eight named views,
 * including a RecyclerView, a CardView and three text views. inflate builds the tree, and bind
 * collects the eight children by id in declared order, from blue_background to tv_user_name. bind
 * returns a binding with all of them or throws a NullPointerException naming the first absent id.
 * The binding holds only view references and sets no text or adapter itself.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * This class provides access to the screen view.
 */
public final class LayoutLoginAccountSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view with the blue_background id passes the lookup.
   */
  @NonNull
  public final View blueBackground;

  @NonNull
  public final CardView cardImageOuter;

  @NonNull
  public final ConstraintLayout collapseAndDoneLayout;

  @NonNull
  public final ImageView imgClose;

  /**
   * Returned as found; this class attaches no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvFirstLetterName;

  @NonNull
  public final TextView tvUserEmail;

  @NonNull
  public final TextView tvUserName;

  /**
   * Private; bind is the only caller and passes views already checked for null.
   */
  private LayoutLoginAccountSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull View blueBackground, @NonNull CardView cardImageOuter,
      @NonNull ConstraintLayout collapseAndDoneLayout, @NonNull ImageView imgClose,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvFirstLetterName,
      @NonNull TextView tvUserEmail, @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.blueBackground = blueBackground;
    this.cardImageOuter = cardImageOuter;
    this.collapseAndDoneLayout = collapseAndDoneLayout;
    this.imgClose = imgClose;
    this.recyclerView = recyclerView;
    this.tvFirstLetterName = tvFirstLetterName;
    this.tvUserEmail = tvUserEmail;
    this.tvUserName = tvUserName;
  }

  /**
   * Returns the same ConstraintLayout that bind cast and stored.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginAccountSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is inflated without container layout params and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoginAccountSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root, not parent; parent still shapes
    // the root's layout params.
    View root = inflater.inflate(R.layout.layout_login_account_select, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null for this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginAccountSelectBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the error names the first missing view.
    int id;
    // Each failed lookup breaks out with id naming that view; the throw after the block is reached
    // only this way.
    missingId: {
      id = R.id.blue_background;
      View blueBackground = ViewBindings.findChildViewById(rootView, id);
      if (blueBackground == null) {
        break missingId;
      }

      id = R.id.card_image_outer;
      CardView cardImageOuter = ViewBindings.findChildViewById(rootView, id);
      if (cardImageOuter == null) {
        break missingId;
      }

      id = R.id.collapse_and_done_layout;
      ConstraintLayout collapseAndDoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapseAndDoneLayout == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      // recycler_view and collapse_and_done_layout are also used by LayoutValviTroBinding;
      // findChildViewById searches only below rootView, so the two do not clash.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_first_letter_name;
      TextView tvFirstLetterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstLetterName == null) {
        break missingId;
      }

      id = R.id.tv_user_email;
      TextView tvUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvUserEmail == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // Reached only after all eight checks pass; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new LayoutLoginAccountSelectBinding((ConstraintLayout) rootView, blueBackground,
          cardImageOuter, collapseAndDoneLayout, imgClose, recyclerView, tvFirstLetterName,
          tvUserEmail, tvUserName);
    }
    // For example, if the layout lacked img_close, the first three lookups succeed, id holds
    // R.id.img_close, and the message ends in ":id/img_close".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
