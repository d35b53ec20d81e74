/*
 * Holds typed references to the image-preview layout: a zoomable preview image, a back image, a
 * title text, a no-preview text and an inner layout. inflate inflates the layout unattached and
 * passes the root to bind. bind resolves each required id in turn and throws a
 * NullPointerException naming the first one missing. An instance exists only after all five
 * children are found and the root is confirmed as a ConstraintLayout.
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

import com.github.chrisbanes.photoview.PhotoView;
import com.philips.dictation.speechlive.R;

public final class ImagePreviewViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A second ConstraintLayout nested inside the root, separate from rootView; it is looked up by
   * its own id like any other child.
   */
  @NonNull
  public final ConstraintLayout collapseAndDoneLayout;

  /**
   * A PhotoView from the PhotoView library, an ImageView subclass with zoom gestures, so the image
   * is set on it as on any ImageView.
   */
  @NonNull
  public final PhotoView previewImage;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvNoPreview;

  private ImagePreviewViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout collapseAndDoneLayout, @NonNull PhotoView previewImage,
      @NonNull ImageView toolbarBack, @NonNull TextView toolbarTitle,
      @NonNull TextView tvNoPreview) {
    this.rootView = rootView;
    this.collapseAndDoneLayout = collapseAndDoneLayout;
    this.previewImage = previewImage;
    this.toolbarBack = toolbarBack;
    this.toolbarTitle = toolbarTitle;
    this.tvNoPreview = tvNoPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagePreviewViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the root without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImagePreviewViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; with attachToParent true the root is added through
    // addView, so parent must not be null then.
    View root = inflater.inflate(R.layout.image_preview_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagePreviewViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The ids are checked in this order, so the inner layout is reported first when several
      // views are missing.
      id = R.id.collapse_and_done_layout;
      ConstraintLayout collapseAndDoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapseAndDoneLayout == null) {
        break missingId;
      }

      id = R.id.preview_image;
      PhotoView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      ImageView toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.tvNoPreview;
      TextView tvNoPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPreview == null) {
        break missingId;
      }

      // The cast makes a layout whose root is not a ConstraintLayout fail with ClassCastException
      // rather than the missing-view error.
      return new ImagePreviewViewBinding((ConstraintLayout) rootView, collapseAndDoneLayout,
          previewImage, toolbarBack, toolbarTitle, tvNoPreview);
    }
    // Reached only through break; id holds the first id that was not found, and getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
