/*
 * Binds the checkbox and the list RecyclerView of the send_to_typist_dialog layout to typed final
 * fields. inflate creates the layout and passes its root to bind. bind looks up the two views in
 * order and throws a NullPointerException naming whichever it cannot find first. The root is a
 * ConstraintLayout.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class SendToTypistDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbRemember;

  @NonNull
  public final RecyclerView rvTypists;

  private SendToTypistDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbRemember, @NonNull RecyclerView rvTypists) {
    this.rootView = rootView;
    this.cbRemember = cbRemember;
    this.rvTypists = rvTypists;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendToTypistDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendToTypistDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflate call so that bind receives the dialog's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.send_to_typist_dialog, parent, false);
    if (attachToParent) {
      // This call requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendToTypistDialogBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.cbRemember;
      // If the checkbox is missing, the list lookup never runs, and the exception names this id.
      AppCompatCheckBox cbRemember = ViewBindings.findChildViewById(rootView, id);
      if (cbRemember == null) {
        break missingId;
      }

      id = R.id.rvTypists;
      RecyclerView rvTypists = ViewBindings.findChildViewById(rootView, id);
      if (rvTypists == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new SendToTypistDialogBinding((ConstraintLayout) rootView, cbRemember, rvTypists);
    }
    // id is the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
