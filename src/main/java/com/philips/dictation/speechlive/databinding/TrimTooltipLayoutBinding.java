/*
 * Binds the trim_tooltip_layout layout, whose root is itself a TextView with no children to look
 * up. inflate inflates the layout and passes the result to bind, which only checks for null and
 * reuses the root.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.philips.dictation.speechlive.R;

public final class TrimTooltipLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tooltipText;

  private TrimTooltipLayoutBinding(@NonNull TextView rootView, @NonNull TextView tooltipText) {
    this.rootView = rootView;
    this.tooltipText = tooltipText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TrimTooltipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrimTooltipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.trim_tooltip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrimTooltipLayoutBinding bind(@NonNull View rootView) {
    // Unlike the other bindings there is no id lookup here, so a null root is the only case
    // rejected, with the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // tooltipText and getRoot() return the same view object.
    TextView tooltipText = (TextView) rootView;

    return new TrimTooltipLayoutBinding((TextView) rootView, tooltipText);
  }
}
