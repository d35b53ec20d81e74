/*
 * Gives typed, final references to the fragment_add_or_update_custom_voice_command layout. The
 * layout holds two TextInputLayout and TextInputEditText pairs, a ConstraintLayout toolbar row
 * with a close icon and a title, cancel, delete and save icons, two further TextViews and an
 * included progress view. inflate builds the tree and passes it to bind. bind resolves all
 * thirteen children by id in a fixed order and either returns a binding with every field non-null
 * or throws naming the first id it could not find. The included progress view is exposed as a
 * nested binding, not a raw View.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.philips.dictation.speechlive.R;

public final class FragmentAddOrUpdateCustomVoiceCommandBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText etCommand;

  @NonNull
  public final TextInputEditText etReplacement;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivSave;

  /**
   * Holds the nested binding for the included progress view, so its own children are reached
   * through this object.
   */
  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  @NonNull
  public final TextInputLayout tfCommand;

  @NonNull
  public final TextInputLayout tfReplacement;

  @NonNull
  public final ConstraintLayout toolbarRoot;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvNote;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; every argument arrives from bind after its null check, and progressView arrives
   * already wrapped.
   */
  private FragmentAddOrUpdateCustomVoiceCommandBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText etCommand, @NonNull TextInputEditText etReplacement,
      @NonNull ImageView imgClose, @NonNull ImageView ivCancel, @NonNull ImageView ivDelete,
      @NonNull ImageView ivSave, @NonNull ProgressbarDownloadDialogBinding progressView,
      @NonNull TextInputLayout tfCommand, @NonNull TextInputLayout tfReplacement,
      @NonNull ConstraintLayout toolbarRoot, @NonNull TextView tvDescription,
      @NonNull TextView tvNote, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etCommand = etCommand;
    this.etReplacement = etReplacement;
    this.imgClose = imgClose;
    this.ivCancel = ivCancel;
    this.ivDelete = ivDelete;
    this.ivSave = ivSave;
    this.progressView = progressView;
    this.tfCommand = tfCommand;
    this.tfReplacement = tfReplacement;
    this.toolbarRoot = toolbarRoot;
    this.tvDescription = tvDescription;
    this.tvNote = tvNote;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddOrUpdateCustomVoiceCommandBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddOrUpdateCustomVoiceCommandBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's own root because attach is false here; parent only supplies layout
    // parameters. When attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_add_or_update_custom_voice_command, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddOrUpdateCustomVoiceCommandBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the id just tried,
    // skipping every later lookup. Lookups run in field order, so if both et_replacement and
    // tv_title are missing, only et_replacement is reported.
    missingId: {
      id = R.id.et_command;
      // The result type is inferred from the variable, so a view with this id but of another class
      // throws ClassCastException on assignment instead of taking the missing-id path.
      TextInputEditText etCommand = ViewBindings.findChildViewById(rootView, id);
      if (etCommand == null) {
        break missingId;
      }

      id = R.id.et_replacement;
      TextInputEditText etReplacement = ViewBindings.findChildViewById(rootView, id);
      if (etReplacement == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivSave;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      id = R.id.progress_view;
      // Looked up as a plain View so the null check happens before wrapping, which means the
      // nested bind always receives a non-null view.
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // The nested binding, not the raw view, is what the constructor receives and what the
      // progressView field exposes.
      ProgressbarDownloadDialogBinding binding_progressView = ProgressbarDownloadDialogBinding.bind(progressView);

      id = R.id.tf_command;
      TextInputLayout tfCommand = ViewBindings.findChildViewById(rootView, id);
      if (tfCommand == null) {
        break missingId;
      }

      id = R.id.tf_replacement;
      TextInputLayout tfReplacement = ViewBindings.findChildViewById(rootView, id);
      if (tfReplacement == null) {
        break missingId;
      }

      id = R.id.toolbar_root;
      ConstraintLayout toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvNote;
      TextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout, even after all
      // thirteen lookups succeed.
      return new FragmentAddOrUpdateCustomVoiceCommandBinding((ConstraintLayout) rootView, etCommand,
          etReplacement, imgClose, ivCancel, ivDelete, ivSave, binding_progressView, tfCommand,
          tfReplacement, toolbarRoot, tvDescription, tvNote, tvTitle);
    }
    // Turns the stored id into a name of the form package:id/entry for the exception message, e.g.
    // one ending in id/et_replacement in the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
