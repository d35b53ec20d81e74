/*
 * Wraps the root of item_preferred_typist_locked_banner. Because the layout has no id'd children,
 * bind only checks and casts that root.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.philips.dictation.speechlive.R;

/**
 * Binds item_preferred_typist_locked_banner, the notice shown when the preferred typist is set by
 * the administrator. It has no child views with ids, so only the root is kept.
 */
public final class ItemPreferredTypistLockedBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ItemPreferredTypistLockedBannerBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreferredTypistLockedBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreferredTypistLockedBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the banner itself rather than the parent;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.item_preferred_typist_locked_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreferredTypistLockedBannerBinding bind(@NonNull View rootView) {
    // Null is rejected explicitly, because Java callers are not held to the @NonNull annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a ConstraintLayout throws ClassCastException here.
    return new ItemPreferredTypistLockedBannerBinding((ConstraintLayout) rootView);
  }
}
