/*
 * Holds typed references to the divider and icon inside
 * item_dictation_properties_mandatory_banner. Both inflate overloads end in bind. bind finds the
 * two views, divider first, and throws with the first absent id instead of building a binding with
 * nulls.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * Binds item_dictation_properties_mandatory_banner, the notice about mandatory properties.
 */
public final class ItemValviTroMandatoryBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivIcon;

  private ItemValviTroMandatoryBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull ImageView ivIcon) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivIcon = ivIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemValviTroMandatoryBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemValviTroMandatoryBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the banner view, not the parent, which bind needs;
    // the parent is only used for layout params.
    View root =
        inflater.inflate(R.layout.item_dictation_properties_mandatory_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemValviTroMandatoryBannerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Two lookups only: if both views are absent the message names divider, as it is checked
    // first.
    missingId: {
      id = R.id.divider;
      // Typed as a plain View, so any view class carrying this id is accepted.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // Requires the banner's root to be a ConstraintLayout, or ClassCastException is thrown.
      return new ItemValviTroMandatoryBannerBinding((ConstraintLayout) rootView, divider, ivIcon);
    }
    // The id of the absent view becomes its resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
