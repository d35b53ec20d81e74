/*
 * Binds the divider line, the option RecyclerView and the heading text view of the
 * send_dictation_selector_fragment layout to typed final fields. Either inflate overload creates
 * the layout and passes its root to bind. bind looks up the three views in order and builds the
 * binding only if all are present. A missing view produces a NullPointerException with that view's
 * resource name, and the root must be a ConstraintLayout.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class SendDictationSelectorFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View line;

  @NonNull
  public final RecyclerView rvSendToOptions;

  @NonNull
  public final TextView tvSendTo;

  private SendDictationSelectorFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View line, @NonNull RecyclerView rvSendToOptions, @NonNull TextView tvSendTo) {
    this.rootView = rootView;
    this.line = line;
    this.rvSendToOptions = rvSendToOptions;
    this.tvSendTo = tvSendTo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendDictationSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is detached and has no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendDictationSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater returning the new root; adding it to the parent is a
    // separate step.
    View root = inflater.inflate(R.layout.send_dictation_selector_fragment, parent, false);
    if (attachToParent) {
      // When attachToParent is true, a null parent makes this call throw.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendDictationSelectorFragmentBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.line;
      // Each lookup searches the root's descendants, and a null result skips directly to the
      // exception below.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.rvSendToOptions;
      RecyclerView rvSendToOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvSendToOptions == null) {
        break missingId;
      }

      id = R.id.tvSendTo;
      TextView tvSendTo = ViewBindings.findChildViewById(rootView, id);
      if (tvSendTo == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new SendDictationSelectorFragmentBinding((ConstraintLayout) rootView, line,
          rvSendToOptions, tvSendTo);
    }
    // id holds the lookup that failed, because the break follows its assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
