/*
 * Holds typed references to the four id'd views of one row built from item_login_account_select,
 * so callers look each view up only once. Both inflate overloads end in bind. bind checks the
 * views in a fixed order and then either builds the binding or throws with the first absent id, so
 * a binding never has a null field.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * Binds item_login_account_select, one account to sign in with.
 */
public final class ItemLoginAccountSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView ivStarRoles;

  @NonNull
  public final ImageView ivUserType;

  @NonNull
  public final TextView title;

  private ItemLoginAccountSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull ImageView ivStarRoles, @NonNull ImageView ivUserType,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.ivStarRoles = ivStarRoles;
    this.ivUserType = ivUserType;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoginAccountSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_width and layout_height attributes get no parent
    // params until the row is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoginAccountSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so inflate returns the row itself rather than
    // the parent, and bind gets the right view; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.item_login_account_select, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoginAccountSelectBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field order, so when several views are absent the message names the first
    // one, e.g. description before title.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.ivStarRoles;
      ImageView ivStarRoles = ViewBindings.findChildViewById(rootView, id);
      if (ivStarRoles == null) {
        break missingId;
      }

      id = R.id.ivUserType;
      ImageView ivUserType = ViewBindings.findChildViewById(rootView, id);
      if (ivUserType == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ItemLoginAccountSelectBinding((ConstraintLayout) rootView, description,
          ivStarRoles, ivUserType, title);
    }
    // getResourceName gives the id's full resource name rather than the raw int, so the message
    // names the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
