/*
 * Binds the settings screen layout to typed fields. Either inflate overload expands
 * R.layout.activity_settings and passes the root to bind. bind finds each required child by id,
 * wraps the progress view in a ProgressbarDownloadDialogBinding, and stores every result in a
 * final field of a new instance. The first lookup that comes back null ends binding with a
 * NullPointerException naming that id, so an instance exists only when every view was found.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot hands back this reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  /**
   * A second ConstraintLayout found by id under the root, held apart from rootView itself.
   */
  @NonNull
  public final ConstraintLayout root2;

  @NonNull
  public final RecyclerView rvSettings;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final TextView tvSettingsTitle;

  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressbarDownloadDialogBinding progressView,
      @NonNull ConstraintLayout root2, @NonNull RecyclerView rvSettings, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarBack, @NonNull TextView tvSettingsTitle) {
    this.rootView = rootView;
    this.progressView = progressView;
    this.root2 = root2;
    this.rvSettings = rvSettings;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.tvSettingsTitle = tvSettingsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container, and the caller
    // must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done by hand below, which keeps the returned view the new root, and it needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.progress_view;
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      ProgressbarDownloadDialogBinding binding_progressView = ProgressbarDownloadDialogBinding.bind(progressView);

      id = R.id.root2;
      ConstraintLayout root2 = ViewBindings.findChildViewById(rootView, id);
      if (root2 == null) {
        break missingId;
      }

      id = R.id.rvSettings;
      RecyclerView rvSettings = ViewBindings.findChildViewById(rootView, id);
      if (rvSettings == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      ImageView toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.tvSettingsTitle;
      TextView tvSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsTitle == null) {
        break missingId;
      }

      // The cast needs the bound view to be a ConstraintLayout. Any other root type throws
      // ClassCastException here, after all six lookups have succeeded.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, binding_progressView, root2,
          rvSettings, toolbar, toolbarBack, tvSettingsTitle);
    }
    // If root2 is absent, progress_view is found and bound, id then holds R.id.root2, and
    // getResourceName yields a name of the form package:id/root2 for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
