/*
 * Binds a layout with a CodeScannerView, an image preview, a RecyclerView, a progress indicator
 * and an editable title, all under a ConstraintLayout root. inflate reads
 * R.layout.layout_dictation_properties and passes the root to bind, which finds the eight children
 * by id in declared order. bind returns a binding only when every child is present; otherwise it
 * throws, naming the first missing id. Besides platform and library views, it requires the app's
 * own ImagePreviewView type.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.philips.dictation.speechlive.R;
import com.philips.dictation.speechlive.util.view.ImagePreviewView;

/**
 * This class provides access to the screen view.
 */
public final class LayoutValviTroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout collapseAndDoneLayout;

  /**
   * The element with the image_preview_view id must be an ImagePreviewView or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImagePreviewView imagePreviewView;

  @NonNull
  public final ImageView imgCollapse;

  @NonNull
  public final AppCompatImageView ivQrcodeScanner;

  /**
   * A Material CircularProgressIndicator; its visibility and progress are not set here.
   */
  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * From the codescanner library; the binding only holds the view, and starting or stopping
   * scanning is left to callers.
   */
  @NonNull
  public final CodeScannerView scannerView;

  /**
   * An EditText, so the title is editable; bind checks only that the view exists.
   */
  @NonNull
  public final EditText title;

  /**
   * Private; only bind creates instances, after confirming all eight views.
   */
  private LayoutValviTroBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout collapseAndDoneLayout, @NonNull ImagePreviewView imagePreviewView,
      @NonNull ImageView imgCollapse, @NonNull AppCompatImageView ivQrcodeScanner,
      @NonNull CircularProgressIndicator progressBar, @NonNull RecyclerView recyclerView,
      @NonNull CodeScannerView scannerView, @NonNull EditText title) {
    this.rootView = rootView;
    this.collapseAndDoneLayout = collapseAndDoneLayout;
    this.imagePreviewView = imagePreviewView;
    this.imgCollapse = imgCollapse;
    this.ivQrcodeScanner = ivQrcodeScanner;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.scannerView = scannerView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutValviTroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutValviTroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout read here is layout_dictation_properties; attachToRoot is false so the call
    // returns that layout's root, not parent.
    View root = inflater.inflate(R.layout.layout_dictation_properties, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutValviTroBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the error names the first missing view.
    int id;
    // A break skips the return and carries the failed id out of the block to the throw.
    missingId: {
      id = R.id.collapse_and_done_layout;
      ConstraintLayout collapseAndDoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapseAndDoneLayout == null) {
        break missingId;
      }

      id = R.id.image_preview_view;
      ImagePreviewView imagePreviewView = ViewBindings.findChildViewById(rootView, id);
      if (imagePreviewView == null) {
        break missingId;
      }

      id = R.id.img_collapse;
      ImageView imgCollapse = ViewBindings.findChildViewById(rootView, id);
      if (imgCollapse == null) {
        break missingId;
      }

      id = R.id.ivQrcodeScanner;
      AppCompatImageView ivQrcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (ivQrcodeScanner == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // These ids are shared with LayoutLoginAccountSelectBinding; lookups stay below rootView, so
      // each binding finds its own views.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scanner_view;
      CodeScannerView scannerView = ViewBindings.findChildViewById(rootView, id);
      if (scannerView == null) {
        break missingId;
      }

      id = R.id.title;
      EditText title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast needs a ConstraintLayout at the top of the layout.
      return new LayoutValviTroBinding((ConstraintLayout) rootView,
          collapseAndDoneLayout, imagePreviewView, imgCollapse, ivQrcodeScanner, progressBar,
          recyclerView, scannerView, title);
    }
    // For example, a layout without scanner_view passes the first six lookups and then fails with
    // a message ending in ":id/scanner_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
