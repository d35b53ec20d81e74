/*
 * Wraps one inflated stt_command_standard layout and exposes its root ConstraintLayout plus four
 * child views as final fields. Callers get an instance either from inflate, which inflates the
 * layout and then delegates to bind, or from bind directly on a root that is already inflated.
 * bind looks each child up by id in a fixed order and throws with the name of the first absent id,
 * so a returned instance always holds four non-null children.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class SttCommandStandardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomSpace;

  @NonNull
  public final TextView symbol;

  @NonNull
  public final TextView title;

  @NonNull
  public final View topSpace;

  private SttCommandStandardBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSpace, @NonNull TextView symbol, @NonNull TextView title,
      @NonNull View topSpace) {
    this.rootView = rootView;
    this.bottomSpace = bottomSpace;
    this.symbol = symbol;
    this.title = title;
    this.topSpace = topSpace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SttCommandStandardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SttCommandStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // done by the next step instead, so a null parent works when attachToParent is false, but a
    // true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.stt_command_standard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SttCommandStandardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run bottomSpace, symbol, title, topSpace, so if both symbol and title are absent the
    // exception names symbol.
    missingId: {
      id = R.id.bottomSpace;
      View bottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpace == null) {
        break missingId;
      }

      id = R.id.symbol;
      TextView symbol = ViewBindings.findChildViewById(rootView, id);
      if (symbol == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.topSpace;
      View topSpace = ViewBindings.findChildViewById(rootView, id);
      if (topSpace == null) {
        break missingId;
      }

      return new SttCommandStandardBinding((ConstraintLayout) rootView, bottomSpace, symbol, title,
          topSpace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
