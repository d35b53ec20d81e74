/*
 * Binds the view_dictation_box layout, a ConstraintLayout root containing a box_notes view and an
 * img_box image. bind looks up those two children by id and throws with the name of the first
 * missing one; the dictationBox field needs no lookup because it is the root itself. inflate
 * inflates the layout, optionally attaches it to a parent, then runs bind.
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

public final class ViewDictationBoxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View boxNotes;

  /**
   * Same object as getRoot(), so changes made through either reference affect one view.
   */
  @NonNull
  public final ConstraintLayout dictationBox;

  @NonNull
  public final ImageView imgBox;

  private ViewDictationBoxBinding(@NonNull ConstraintLayout rootView, @NonNull View boxNotes,
      @NonNull ConstraintLayout dictationBox, @NonNull ImageView imgBox) {
    this.rootView = rootView;
    this.boxNotes = boxNotes;
    this.dictationBox = dictationBox;
    this.imgBox = imgBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDictationBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDictationBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_dictation_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDictationBoxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.box_notes;
      View boxNotes = ViewBindings.findChildViewById(rootView, id);
      if (boxNotes == null) {
        break missingId;
      }

      // Taken from the root directly, so this step cannot fail on a missing id; the only check
      // between box_notes and img_box is the cast, which throws if the root is not a
      // ConstraintLayout.
      ConstraintLayout dictationBox = (ConstraintLayout) rootView;

      id = R.id.img_box;
      ImageView imgBox = ViewBindings.findChildViewById(rootView, id);
      if (imgBox == null) {
        break missingId;
      }

      return new ViewDictationBoxBinding((ConstraintLayout) rootView, boxNotes, dictationBox,
          imgBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
