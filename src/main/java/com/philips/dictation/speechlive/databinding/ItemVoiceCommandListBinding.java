/*
 * Binds the item_voice_command_list layout. inflate builds it from XML, and bind looks up divider,
 * ivVoiceCommandOption and tvVoiceCommandOptionTitle in that order, then either returns a binding
 * holding all three or throws on the first one that is missing.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * This class provides access to the screen view.
 */
public final class ItemVoiceCommandListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  /**
   * The lookup result is typed as TextView, so the element with this id must be a TextView or a
   * subclass, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final TextView ivVoiceCommandOption;

  @NonNull
  public final AppCompatTextView tvVoiceCommandOptionTitle;

  /**
   * Only bind calls this, after checking each view for null.
   */
  private ItemVoiceCommandListBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull TextView ivVoiceCommandOption,
      @NonNull AppCompatTextView tvVoiceCommandOptionTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivVoiceCommandOption = ivVoiceCommandOption;
    this.tvVoiceCommandOptionTitle = tvVoiceCommandOptionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVoiceCommandListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVoiceCommandListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the inflated root itself; attaching is
    // done by hand on the next lines.
    View root = inflater.inflate(R.layout.item_voice_command_list, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVoiceCommandListBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the error names the first missing view.
    int id;
    // Each break exits with id set to the failed lookup, so falling out of the block leads only to
    // the throw.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivVoiceCommandOption;
      TextView ivVoiceCommandOption = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceCommandOption == null) {
        break missingId;
      }

      id = R.id.tvVoiceCommandOptionTitle;
      AppCompatTextView tvVoiceCommandOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceCommandOptionTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new ItemVoiceCommandListBinding((ConstraintLayout) rootView, divider,
          ivVoiceCommandOption, tvVoiceCommandOptionTitle);
    }
    // If tvVoiceCommandOptionTitle were absent, the message would end in that id's full name, such
    // as "<package>:id/tvVoiceCommandOptionTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
