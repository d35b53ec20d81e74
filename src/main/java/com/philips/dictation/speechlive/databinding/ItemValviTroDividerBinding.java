/*
 * Wraps the item_dictation_properties_divider layout, keeping its root as a plain View with no
 * child fields. inflate creates the layout and passes it to bind. bind only rejects a null root
 * before wrapping it, so a root of any view type is accepted.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.philips.dictation.speechlive.R;

/**
 * Use the {@link #inflate} static method to create an instance of this class.
 */
@SuppressWarnings("all")
public final class ItemValviTroDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ItemValviTroDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemValviTroDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemValviTroDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dictation_properties_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemValviTroDividerBinding bind(@NonNull View rootView) {
    // The NonNull annotation does not stop a null at runtime. This check fails early with the
    // message rootView instead of storing a null that getRoot would later return.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemValviTroDividerBinding(rootView);
  }
}
