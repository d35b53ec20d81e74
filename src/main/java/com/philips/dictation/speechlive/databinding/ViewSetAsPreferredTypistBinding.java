/*
 * Binds the view_set_as_preferred_typist layout, a FrameLayout root with one check box whose id
 * and field name are cbRemember, the same id the view_remember binding uses. bind finds that check
 * box by id and throws naming it if absent; inflate inflates the layout, optionally attaches it,
 * and then calls bind.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class ViewSetAsPreferredTypistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbRemember;

  private ViewSetAsPreferredTypistBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatCheckBox cbRemember) {
    this.rootView = rootView;
    this.cbRemember = cbRemember;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSetAsPreferredTypistBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument inflate with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSetAsPreferredTypistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_set_as_preferred_typist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSetAsPreferredTypistBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // With one required child, this is the only id the exception can name.
      id = R.id.cbRemember;
      AppCompatCheckBox cbRemember = ViewBindings.findChildViewById(rootView, id);
      if (cbRemember == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; another root type throws a class cast error here.
      return new ViewSetAsPreferredTypistBinding((FrameLayout) rootView, cbRemember);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
