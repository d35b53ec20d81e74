/*
 * Holds typed references to one custom-voice-command item layout: top and bottom dividers, a
 * switch, a command text and a replacement text. inflate inflates the layout without attaching it
 * and passes the root to bind. bind looks up each id in order and stops with a
 * NullPointerException naming the first missing one. Only a complete set of views produces an
 * instance, so every field of a returned binding is non-null.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.philips.dictation.speechlive.R;

public final class ItemCustomVoiceCommandBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both dividers are plain Views, so they differ only by id and nothing in the types tells them
   * apart.
   */
  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final SwitchMaterial switchCommand;

  @NonNull
  public final AppCompatTextView tvCommand;

  @NonNull
  public final AppCompatTextView tvReplacement;

  private ItemCustomVoiceCommandBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerBottom, @NonNull View dividerTop, @NonNull SwitchMaterial switchCommand,
      @NonNull AppCompatTextView tvCommand, @NonNull AppCompatTextView tvReplacement) {
    this.rootView = rootView;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.switchCommand = switchCommand;
    this.tvCommand = tvCommand;
    this.tvReplacement = tvReplacement;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomVoiceCommandBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  /**
   * Passing the parent with attachToParent false lets the inflater size the root from the parent's
   * layout params without adding it, the usual form for list rows.
   */
  @NonNull
  public static ItemCustomVoiceCommandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; with attachToParent true the root is added with
    // addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_custom_voice_command, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomVoiceCommandBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The bottom divider is checked first, so if both dividers are missing the error names
      // dividerBottom.
      id = R.id.dividerBottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.dividerTop;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.switchCommand;
      SwitchMaterial switchCommand = ViewBindings.findChildViewById(rootView, id);
      if (switchCommand == null) {
        break missingId;
      }

      id = R.id.tvCommand;
      AppCompatTextView tvCommand = ViewBindings.findChildViewById(rootView, id);
      if (tvCommand == null) {
        break missingId;
      }

      id = R.id.tvReplacement;
      AppCompatTextView tvReplacement = ViewBindings.findChildViewById(rootView, id);
      if (tvReplacement == null) {
        break missingId;
      }

      // The cast requires the item's root to be a ConstraintLayout; any other root type raises
      // ClassCastException here.
      return new ItemCustomVoiceCommandBinding((ConstraintLayout) rootView, dividerBottom,
          dividerTop, switchCommand, tvCommand, tvReplacement);
    }
    // Reached only through break; id holds the first missing id, and getResourceName makes it
    // readable for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
