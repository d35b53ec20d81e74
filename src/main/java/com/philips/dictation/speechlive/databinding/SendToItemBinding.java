/*
 * Binds the icon, title and remaining-minutes views of the send_to_item layout to typed final
 * fields. The inflate overloads create the layout and pass its root to bind. bind resolves the
 * three views in order and throws a NullPointerException naming the first missing id. getRoot
 * returns the bound ConstraintLayout.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class SendToItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgOptionIcon;

  @NonNull
  public final AppCompatTextView tvOptionTitle;

  @NonNull
  public final TextView tvRemainingMinutes;

  private SendToItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgOptionIcon,
      @NonNull AppCompatTextView tvOptionTitle, @NonNull TextView tvRemainingMinutes) {
    this.rootView = rootView;
    this.imgOptionIcon = imgOptionIcon;
    this.tvOptionTitle = tvOptionTitle;
    this.tvRemainingMinutes = tvRemainingMinutes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendToItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the new root has no parent layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendToItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and false makes the inflater return the new
    // root for bind.
    View root = inflater.inflate(R.layout.send_to_item, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendToItemBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.imgOptionIcon;
      ImageView imgOptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgOptionIcon == null) {
        break missingId;
      }

      id = R.id.tvOptionTitle;
      // The result is cast to AppCompatTextView on assignment, so a plain TextView with this id
      // throws ClassCastException rather than being reported as missing.
      AppCompatTextView tvOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionTitle == null) {
        break missingId;
      }

      id = R.id.tvRemainingMinutes;
      TextView tvRemainingMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingMinutes == null) {
        break missingId;
      }

      // All three views were found; the root must still be a ConstraintLayout for this cast to
      // succeed.
      return new SendToItemBinding((ConstraintLayout) rootView, imgOptionIcon, tvOptionTitle,
          tvRemainingMinutes);
    }
    // Reached only by a break, so id names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
