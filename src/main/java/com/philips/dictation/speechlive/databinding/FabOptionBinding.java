/*
 * Wraps the fab_option layout, whose root is itself a FabOption, so the binding holds only that
 * root and does no child lookups.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.nambimobile.widgets.efab.FabOption;
import com.philips.dictation.speechlive.R;

public final class FabOptionBinding implements ViewBinding {
  @NonNull
  private final FabOption rootView;

  private FabOptionBinding(@NonNull FabOption rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FabOption getRoot() {
    return rootView;
  }

  @NonNull
  public static FabOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FabOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the FabOption itself. When attachToParent
    // is true it is then added to parent, which must be non-null.
    View root = inflater.inflate(R.layout.fab_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FabOptionBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at runtime, so a null root is rejected here with the
    // parameter name as the message. A root of another type fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FabOptionBinding((FabOption) rootView);
  }
}
