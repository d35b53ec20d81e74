/*
 * Holds typed references to one delete-local-data option item: a divider, a checkmark image and an
 * option text. inflate inflates the layout unattached and passes the root to bind. bind finds the
 * three children in order and throws a NullPointerException naming the first one absent. Instances
 * come only from bind, so a returned binding has all three fields non-null.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class ItemDeleteLocalDataOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A plain View found by id, so only View methods such as visibility are available on it without
   * a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView ivCheckmark;

  @NonNull
  public final AppCompatTextView tvOption;

  private ItemDeleteLocalDataOptionBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull AppCompatImageView ivCheckmark, @NonNull AppCompatTextView tvOption) {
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
  public static ItemDeleteLocalDataOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeleteLocalDataOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; with attachToParent true, addView does, so parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.item_delete_local_data_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeleteLocalDataOptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Field ivCheckmark pairs with the snake_case id iv_checkmark, while tvOption's id keeps
      // camelCase, so ids must be matched by their spelling in the layout.
      id = R.id.iv_checkmark;
      AppCompatImageView ivCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckmark == null) {
        break missingId;
      }

      id = R.id.tvOption;
      AppCompatTextView tvOption = ViewBindings.findChildViewById(rootView, id);
      if (tvOption == null) {
        break missingId;
      }

      // The cast needs the item's root to be a ConstraintLayout; other root types fail with
      // ClassCastException.
      return new ItemDeleteLocalDataOptionBinding((ConstraintLayout) rootView, divider, ivCheckmark,
          tvOption);
    }
    // Reached only through break; for example, an absent checkmark leaves R.id.iv_checkmark in id,
    // which getResourceName turns into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
