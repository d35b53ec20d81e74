/*
 * Gives typed, final references to the fragment_custom_voice_commands layout: a RecyclerView, a
 * FloatingActionButton, an empty-state text and image, a toolbar row with a close icon and a
 * title, and an included progress view. inflate creates the tree and forwards it to bind. bind
 * finds the eight children by id in field order and throws on the first one absent, so an instance
 * exists only with every field set.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.philips.dictation.speechlive.R;

public final class FragmentCustomVoiceCommandsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView emptyMessage;

  @NonNull
  public final FloatingActionButton fabAddCommand;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView ivNoValuesAdded;

  /**
   * Nested binding for the included progress view rather than the View itself.
   */
  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  @NonNull
  public final RecyclerView rvCustomCommands;

  @NonNull
  public final ConstraintLayout toolbarRoot;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; reached only from bind, after every lookup has succeeded.
   */
  private FragmentCustomVoiceCommandsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView emptyMessage, @NonNull FloatingActionButton fabAddCommand,
      @NonNull ImageView imgClose, @NonNull ImageView ivNoValuesAdded,
      @NonNull ProgressbarDownloadDialogBinding progressView,
      @NonNull RecyclerView rvCustomCommands, @NonNull ConstraintLayout toolbarRoot,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.emptyMessage = emptyMessage;
    this.fabAddCommand = fabAddCommand;
    this.imgClose = imgClose;
    this.ivNoValuesAdded = ivNoValuesAdded;
    this.progressView = progressView;
    this.rvCustomCommands = rvCustomCommands;
    this.toolbarRoot = toolbarRoot;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomVoiceCommandsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomVoiceCommandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's root, not the parent. Attaching
    // happens afterwards only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_custom_voice_commands, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomVoiceCommandsBinding bind(@NonNull View rootView) {
    int id;
    // On any break, id still holds the value set just before the failed lookup, so the error names
    // exactly that view. For example, a missing fab_add_command stops here before img_close is
    // tried.
    missingId: {
      id = R.id.empty_message;
      AppCompatTextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.fab_add_command;
      // The generic return type is inferred from this variable, so a view with this id that is not
      // a FloatingActionButton fails with ClassCastException, not with the missing-id message.
      FloatingActionButton fabAddCommand = ViewBindings.findChildViewById(rootView, id);
      if (fabAddCommand == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.ivNoValuesAdded;
      ImageView ivNoValuesAdded = ViewBindings.findChildViewById(rootView, id);
      if (ivNoValuesAdded == null) {
        break missingId;
      }

      id = R.id.progress_view;
      // Fetched as a plain View and null-checked first, so the nested bind on the next line never
      // receives null.
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      ProgressbarDownloadDialogBinding binding_progressView = ProgressbarDownloadDialogBinding.bind(progressView);

      id = R.id.rvCustomCommands;
      RecyclerView rvCustomCommands = ViewBindings.findChildViewById(rootView, id);
      if (rvCustomCommands == null) {
        break missingId;
      }

      id = R.id.toolbar_root;
      ConstraintLayout toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws ClassCastException.
      return new FragmentCustomVoiceCommandsBinding((ConstraintLayout) rootView, emptyMessage,
          fabAddCommand, imgClose, ivNoValuesAdded, binding_progressView, rvCustomCommands,
          toolbarRoot, tvTitle);
    }
    // Resolves the int id to a package:id/entry name so the message identifies the layout id, such
    // as one ending in id/fab_add_command.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
