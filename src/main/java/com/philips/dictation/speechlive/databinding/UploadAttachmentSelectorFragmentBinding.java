/*
 * Binds the upload_attachment_selector_fragment layout, a ConstraintLayout root holding two
 * LinearLayout children with the ids itemFromCamera and itemFromGallery. inflate creates the view
 * tree and passes it to bind. bind resolves both children by id and builds the instance only when
 * both exist; otherwise it throws with the resource name of the missing id.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class UploadAttachmentSelectorFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout itemFromCamera;

  @NonNull
  public final LinearLayout itemFromGallery;

  private UploadAttachmentSelectorFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout itemFromCamera, @NonNull LinearLayout itemFromGallery) {
    this.rootView = rootView;
    this.itemFromCamera = itemFromCamera;
    this.itemFromGallery = itemFromGallery;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadAttachmentSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadAttachmentSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.upload_attachment_selector_fragment, parent, false);
    // attachToParent needs a non-null parent, since parent is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadAttachmentSelectorFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // itemFromCamera is looked up before itemFromGallery, so when both are absent the message
    // names itemFromCamera.
    missingId: {
      id = R.id.itemFromCamera;
      LinearLayout itemFromCamera = ViewBindings.findChildViewById(rootView, id);
      if (itemFromCamera == null) {
        break missingId;
      }

      id = R.id.itemFromGallery;
      LinearLayout itemFromGallery = ViewBindings.findChildViewById(rootView, id);
      if (itemFromGallery == null) {
        break missingId;
      }

      return new UploadAttachmentSelectorFragmentBinding((ConstraintLayout) rootView,
          itemFromCamera, itemFromGallery);
    }
    // getResourceName turns the int id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
