/*
 * Binds the layout_error_popup layout. bind finds the arrow_up image and the error_text text view
 * under a ConstraintLayout root and returns them as one object, and both inflate overloads end in
 * bind.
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
 * This class provides access to the screen view.
 */
public final class LayoutErrorPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by R.id.arrow_up; here the field names are camel-case forms of the underscore ids.
   */
  @NonNull
  public final ImageView arrowUp;

  @NonNull
  public final TextView errorText;

  private LayoutErrorPopupBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowUp,
      @NonNull TextView errorText) {
    this.rootView = rootView;
    this.arrowUp = arrowUp;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutErrorPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutErrorPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned View the popup's own root even when it is later attached to
    // parent.
    View root = inflater.inflate(R.layout.layout_error_popup, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutErrorPopupBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the error names the first missing view.
    int id;
    // Breaking out leaves id equal to the failed lookup; a full pass returns from inside the block
    // instead.
    missingId: {
      id = R.id.arrow_up;
      ImageView arrowUp = ViewBindings.findChildViewById(rootView, id);
      if (arrowUp == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // The cast fails if the layout root is not a ConstraintLayout.
      return new LayoutErrorPopupBinding((ConstraintLayout) rootView, arrowUp, errorText);
    }
    // If error_text is missing, arrow_up has already been found, id holds R.id.error_text, and the
    // message ends in ":id/error_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
