/*
 * Holds typed references to the views of the voice-command-list layout: a list, a toolbar, a back
 * image and a title text. Instances come only from bind, because the constructor is private; both
 * inflate overloads end in bind after inflating the layout. bind checks each required id in turn
 * and throws on the first one absent, so a returned object has every field set to a non-null view.
 * Callers show getRoot and reach the child views through the public fields.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class FragmentVoiceCommandListBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot; bind requires it
   * to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvCommandList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatImageView toolbarBack;

  @NonNull
  public final AppCompatTextView tvCommandTitle;

  private FragmentVoiceCommandListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvCommandList, @NonNull Toolbar toolbar,
      @NonNull AppCompatImageView toolbarBack, @NonNull AppCompatTextView tvCommandTitle) {
    this.rootView = rootView;
    this.rvCommandList = rvCommandList;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.tvCommandTitle = tvCommandTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoiceCommandListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVoiceCommandListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; when attachToParent is true the root is added
    // afterwards with addView, so parent must then be non-null or this fails with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_voice_command_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoiceCommandListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Views are looked up in this order, so if both the list and the toolbar are missing, the
      // error names rvCommandList.
      id = R.id.rvCommandList;
      RecyclerView rvCommandList = ViewBindings.findChildViewById(rootView, id);
      if (rvCommandList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      AppCompatImageView toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.tvCommandTitle;
      AppCompatTextView tvCommandTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCommandTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type raises
      // ClassCastException here.
      return new FragmentVoiceCommandListBinding((ConstraintLayout) rootView, rvCommandList, toolbar,
          toolbarBack, tvCommandTitle);
    }
    // Reached only through break, with id holding the first missing id; for example, an absent
    // toolbar leaves R.id.toolbar, which getResourceName turns into a package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
