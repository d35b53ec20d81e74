/*
 * Binds item_language_selection, a ConstraintLayout root with three required children: a divider,
 * a checkmark image and an option label. For both inflate overloads, bind resolves them by id in
 * that order and returns the binding only when all three exist. A missing one stops the search and
 * raises NullPointerException with its resource name.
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
 * Binds item_language_selection, one language option.
 */
public final class ItemLanguageSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivCheckmark;

  @NonNull
  public final TextView tvOption;

  private ItemLanguageSelectionBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView ivCheckmark, @NonNull TextView tvOption) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivCheckmark = ivCheckmark;
    this.tvOption = tvOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLanguageSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Skips any parent: the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLanguageSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after a detached inflate, so bind always gets the layout root. A
    // null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.item_language_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLanguageSelectionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.divider;
      // Any View subclass satisfies this lookup, since divider is declared as View.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_checkmark;
      // Example: a layout missing both iv_checkmark and tvOption breaks here with id as
      // R.id.iv_checkmark, so tvOption is never looked up.
      ImageView ivCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckmark == null) {
        break missingId;
      }

      id = R.id.tvOption;
      TextView tvOption = ViewBindings.findChildViewById(rootView, id);
      if (tvOption == null) {
        break missingId;
      }

      return new ItemLanguageSelectionBinding((ConstraintLayout) rootView, divider, ivCheckmark,
          tvOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
