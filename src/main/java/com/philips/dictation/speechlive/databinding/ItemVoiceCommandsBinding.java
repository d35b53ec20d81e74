/*
 * Binds the item_voice_commands layout, a ConstraintLayout holding a divider, an arrow image, an
 * option image and a title. inflate creates the view tree and passes its root to bind. bind finds
 * the four children by id in declared order and returns them together, or throws naming the first
 * id that is not present.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * This class provides access to the screen view.
 */
public final class ItemVoiceCommandsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view type with this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  /**
   * This is an AppCompatImageView, but ivVoiceCommandOption is a plain ImageView; the layout
   * elements must match these types for the assignments in bind to succeed.
   */
  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final ImageView ivVoiceCommandOption;

  @NonNull
  public final AppCompatTextView tvVoiceCommandOptionTitle;

  /**
   * Private; instances come only from bind, so all four views are non-null.
   */
  private ItemVoiceCommandsBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull AppCompatImageView ivArrow, @NonNull ImageView ivVoiceCommandOption,
      @NonNull AppCompatTextView tvVoiceCommandOptionTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivArrow = ivArrow;
    this.ivVoiceCommandOption = ivVoiceCommandOption;
    this.tvVoiceCommandOptionTitle = tvVoiceCommandOptionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVoiceCommandsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root takes no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVoiceCommandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root rather than parent.
    View root = inflater.inflate(R.layout.item_voice_commands, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVoiceCommandsBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the error names the first missing view.
    int id;
    // A break leaves this block with id naming the view that was null, and the return inside is
    // skipped.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivArrow;
      AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ivVoiceCommandOption;
      ImageView ivVoiceCommandOption = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceCommandOption == null) {
        break missingId;
      }

      id = R.id.tvVoiceCommandOptionTitle;
      AppCompatTextView tvVoiceCommandOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceCommandOptionTitle == null) {
        break missingId;
      }

      // Casting rootView requires the layout's root element to be a ConstraintLayout.
      return new ItemVoiceCommandsBinding((ConstraintLayout) rootView, divider, ivArrow,
          ivVoiceCommandOption, tvVoiceCommandOptionTitle);
    }
    // For example, a missing ivArrow yields "Missing required view with ID: <package>:id/ivArrow".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
