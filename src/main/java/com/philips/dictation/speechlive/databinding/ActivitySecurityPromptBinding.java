/*
 * Binds the security prompt layout to typed fields. inflate builds the tree from
 * R.layout.activity_security_prompt and hands its root to bind, which looks up the logo, the
 * background image and the included progress layout by id and throws on the first one missing. The
 * root layout is exposed twice, through getRoot and through the public root field.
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

public final class ActivitySecurityPromptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  /**
   * The same object as rootView, not a separate descendant. bind takes it from a cast of rootView
   * instead of an id lookup, so it can never be reported as missing.
   */
  @NonNull
  public final ConstraintLayout root;

  private ActivitySecurityPromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgLogo, @NonNull ImageView ivBackground,
      @NonNull ProgressbarDownloadDialogBinding progressView,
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
  public static ActivitySecurityPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecurityPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that bind gets the inflated root itself. Attaching happens
    // through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_security_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecurityPromptBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported.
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
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      ProgressbarDownloadDialogBinding binding_progressView = ProgressbarDownloadDialogBinding.bind(progressView);

      // No lookup is done here; the root field is just rootView cast. A root that is not a
      // ConstraintLayout throws ClassCastException instead of the missing-view exception.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new ActivitySecurityPromptBinding((ConstraintLayout) rootView, imgLogo, ivBackground,
          binding_progressView, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
