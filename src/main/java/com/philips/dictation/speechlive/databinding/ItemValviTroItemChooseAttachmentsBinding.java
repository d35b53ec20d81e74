/*
 * Binds the item_dictation_properties_item_choose_attachments layout to seven children: two
 * LinearLayout rows, two icons, two labels and a plain View. The inflate overloads inflate the
 * layout and forward its root to bind. bind finds the children by id in a fixed order and
 * constructs the immutable instance only after every lookup succeeds. Any missing child, or a root
 * that is not a ConstraintLayout, aborts binding with an exception.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * Use the {@link #inflate} static method to create an instance of this class.
 */
@SuppressWarnings("all")
public final class ItemValviTroItemChooseAttachmentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconHigh;

  @NonNull
  public final ImageView iconStandard;

  /**
   * The view found under itemPhoto must be a LinearLayout or subclass for bind's assignment to
   * succeed; the same holds for itemVideo.
   */
  @NonNull
  public final LinearLayout itemPhoto;

  @NonNull
  public final LinearLayout itemVideo;

  @NonNull
  public final TextView tvHigh;

  @NonNull
  public final TextView tvPhoto;

  /**
   * Kept as a plain View, so a view of any type with id view1 satisfies bind; only its presence is
   * checked.
   */
  @NonNull
  public final View view1;

  private ItemValviTroItemChooseAttachmentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconHigh, @NonNull ImageView iconStandard,
      @NonNull LinearLayout itemPhoto, @NonNull LinearLayout itemVideo, @NonNull TextView tvHigh,
      @NonNull TextView tvPhoto, @NonNull View view1) {
    this.rootView = rootView;
    this.iconHigh = iconHigh;
    this.iconStandard = iconStandard;
    this.itemPhoto = itemPhoto;
    this.itemVideo = itemVideo;
    this.tvHigh = tvHigh;
    this.tvPhoto = tvPhoto;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemValviTroItemChooseAttachmentsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemValviTroItemChooseAttachmentsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dictation_properties_item_choose_attachments, parent, false);
    // With attachToParent true, a null parent throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order icon_high, icon_standard, itemPhoto, itemVideo, tvHigh, tvPhoto,
   * view1. If itemVideo is missing, the exception names itemVideo and the three later ids are
   * never searched.
   */
  @NonNull
  public static ItemValviTroItemChooseAttachmentsBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.icon_high;
      ImageView iconHigh = ViewBindings.findChildViewById(rootView, id);
      if (iconHigh == null) {
        break missingId;
      }

      id = R.id.icon_standard;
      ImageView iconStandard = ViewBindings.findChildViewById(rootView, id);
      if (iconStandard == null) {
        break missingId;
      }

      id = R.id.itemPhoto;
      LinearLayout itemPhoto = ViewBindings.findChildViewById(rootView, id);
      if (itemPhoto == null) {
        break missingId;
      }

      id = R.id.itemVideo;
      LinearLayout itemVideo = ViewBindings.findChildViewById(rootView, id);
      if (itemVideo == null) {
        break missingId;
      }

      id = R.id.tvHigh;
      TextView tvHigh = ViewBindings.findChildViewById(rootView, id);
      if (tvHigh == null) {
        break missingId;
      }

      id = R.id.tvPhoto;
      TextView tvPhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoto == null) {
        break missingId;
      }

      // Last lookup; because view1 is typed as View, it can fail only through absence, not through
      // a type mismatch.
      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      return new ItemValviTroItemChooseAttachmentsBinding((ConstraintLayout) rootView,
          iconHigh, iconStandard, itemPhoto, itemVideo, tvHigh, tvPhoto, view1);
    }
    // Only a break reaches this point, so id holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
