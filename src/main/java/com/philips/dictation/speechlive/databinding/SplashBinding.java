/*
 * Binds the splash layout: two image views, an embedded progress view and the root. The inflate
 * overloads create the layout and pass its root to bind. bind finds the images, then finds the
 * progress view and binds it through ProgressbarDownloadDialogBinding.bind, so its three inner
 * views are checked as well. A missing outer view raises a NullPointerException from this class,
 * while a missing inner view raises one from the nested bind call.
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

public final class SplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  @NonNull
  public final ConstraintLayout root;

  private SplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgLogo,
      @NonNull ImageView ivBackground, @NonNull ProgressbarDownloadDialogBinding progressView,
      @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.imgLogo = imgLogo;
    this.ivBackground = ivBackground;
    this.progressView = progressView;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is left detached and has no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout parameters, so the inflater returns the splash root itself
    // for bind.
    View root = inflater.inflate(R.layout.splash, parent, false);
    if (attachToParent) {
      // This call throws when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.ivBackground;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.progress_view;
      // This is fetched as a plain View, because its fields come from the nested binding built on
      // the next line.
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // A failure inside this call is thrown directly from the nested bind, naming an inner id; it
      // does not pass through the missingId block. The progress view must also be a
      // RelativeLayout.
      ProgressbarDownloadDialogBinding binding_progressView = ProgressbarDownloadDialogBinding.bind(progressView);

      // root and rootView are the same object, so the root field and getRoot return one instance.
      ConstraintLayout root = (ConstraintLayout) rootView;

      // The same root is passed twice, once for getRoot and once for the public root field.
      return new SplashBinding((ConstraintLayout) rootView, imgLogo, ivBackground,
          binding_progressView, root);
    }
    // Reached only by a break in this block, so id names a missing outer view and never an inner
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
