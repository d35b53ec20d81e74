/*
 * Holds typed references to the voice-commands screen: an add button, a close image, a nested
 * progress section, the command list, a toolbar container and two texts. inflate inflates the
 * layout unattached and passes the root to bind. bind resolves each required view in a fixed order
 * and throws a NullPointerException on the first one missing. The progress section is wrapped in
 * its own ProgressbarDownloadDialogBinding rather than kept as a plain view, so that class's bind
 * checks its inner views as part of this binding's checks.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.philips.dictation.speechlive.R;

public final class FragmentVoiceCommandsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddCommand;

  @NonNull
  public final ImageView imgClose;

  /**
   * A binding over the included progress layout rather than a single view; its inner views are
   * reached through this object.
   */
  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  @NonNull
  public final RecyclerView rvVoiceCommands;

  @NonNull
  public final ConstraintLayout toolbarRoot;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private FragmentVoiceCommandsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabAddCommand, @NonNull ImageView imgClose,
      @NonNull ProgressbarDownloadDialogBinding progressView,
      @NonNull RecyclerView rvVoiceCommands, @NonNull ConstraintLayout toolbarRoot,
      @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.fabAddCommand = fabAddCommand;
    this.imgClose = imgClose;
    this.progressView = progressView;
    this.rvVoiceCommands = rvVoiceCommands;
    this.toolbarRoot = toolbarRoot;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoiceCommandsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; use the three-argument form to get the parent's
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVoiceCommandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; with attachToParent true the root is added via
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_voice_commands, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoiceCommandsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The add button is checked first, so its id is the one reported when it is missing,
      // whatever else is also absent.
      id = R.id.fab_add_command;
      FloatingActionButton fabAddCommand = ViewBindings.findChildViewById(rootView, id);
      if (fabAddCommand == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.progress_view;
      // Fetched as a plain View because only its presence is checked here; typed access to its
      // contents comes from the nested binding built next.
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // Runs the nested binding's own required-view checks. If one of them fails, its exception
      // propagates from here and the ids after this point, from rvVoiceCommands onward, are never
      // looked up.
      ProgressbarDownloadDialogBinding binding_progressView =
          ProgressbarDownloadDialogBinding.bind(progressView);

      id = R.id.rvVoiceCommands;
      RecyclerView rvVoiceCommands = ViewBindings.findChildViewById(rootView, id);
      if (rvVoiceCommands == null) {
        break missingId;
      }

      id = R.id.toolbar_root;
      ConstraintLayout toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; toolbarRoot is a separate
      // ConstraintLayout found inside it, not the root itself.
      return new FragmentVoiceCommandsBinding((ConstraintLayout) rootView, fabAddCommand, imgClose,
          binding_progressView, rvVoiceCommands, toolbarRoot, tvDescription, tvTitle);
    }
    // Reached only through break; id holds the first missing id, and getResourceName turns it into
    // a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
