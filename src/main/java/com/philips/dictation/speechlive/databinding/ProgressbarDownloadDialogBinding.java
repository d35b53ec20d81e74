/*
 * Binds the progress indicator and two text views of the progressbar_download_dialog layout to
 * typed final fields. The inflate overloads inflate the layout and pass its root to bind.
 * SplashBinding also calls bind directly on an embedded view. bind resolves the three ids in order
 * and throws a NullPointerException naming the first one missing. The root is a RelativeLayout.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.philips.dictation.speechlive.R;

public final class ProgressbarDownloadDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final TextView progressName;

  @NonNull
  public final TextView progressPercentage;

  private ProgressbarDownloadDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull CircularProgressIndicator progressIndicator, @NonNull TextView progressName,
      @NonNull TextView progressPercentage) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
    this.progressName = progressName;
    this.progressPercentage = progressPercentage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressbarDownloadDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no parent layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressbarDownloadDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below so that bind receives the inflated root and not the parent.
    View root = inflater.inflate(R.layout.progressbar_download_dialog, parent, false);
    if (attachToParent) {
      // This call throws when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressbarDownloadDialogBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.progress_indicator;
      // A null result stops the remaining lookups, so only the first missing id is reported.
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.progress_name;
      TextView progressName = ViewBindings.findChildViewById(rootView, id);
      if (progressName == null) {
        break missingId;
      }

      id = R.id.progress_percentage;
      TextView progressPercentage = ViewBindings.findChildViewById(rootView, id);
      if (progressPercentage == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, including when this view is embedded in another layout
      // and bound from there.
      return new ProgressbarDownloadDialogBinding((RelativeLayout) rootView, progressIndicator,
          progressName, progressPercentage);
    }
    // Reached only by a break, so id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
