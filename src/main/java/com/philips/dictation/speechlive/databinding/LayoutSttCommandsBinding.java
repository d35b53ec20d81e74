/*
 * Holds typed references to the views of the layout_stt_commands layout, so callers can reach each
 * view without looking it up by id. Either inflate overload inflates that layout and passes the
 * new root to bind. bind looks up six descendant views by id in a fixed order and builds the
 * binding only if every one is found; otherwise it throws a NullPointerException that names the
 * first missing id. The instance is immutable, because every field is final and is set once by the
 * private constructor.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.philips.dictation.speechlive.R;

public final class LayoutSttCommandsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout collapseAndDoneLayout;

  @NonNull
  public final ImageView imgCollapse;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView title;

  private LayoutSttCommandsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout collapseAndDoneLayout, @NonNull ImageView imgCollapse,
      @NonNull CircularProgressIndicator progressBar, @NonNull RecyclerView recyclerView,
      @NonNull View separator, @NonNull TextView title) {
    this.rootView = rootView;
    this.collapseAndDoneLayout = collapseAndDoneLayout;
    this.imgCollapse = imgCollapse;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.separator = separator;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSttCommandsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false means the root gets no layout parameters from a parent and
    // stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSttCommandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can build the root's layout parameters.
    // Attaching is done separately below, because inflating with attach set to true would return
    // the parent instead of the new root.
    View root = inflater.inflate(R.layout.layout_stt_commands, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSttCommandsBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.collapse_and_done_layout;
      // Lookups stop at the first null, so if several views are missing only the earliest id in
      // this order is reported.
      ConstraintLayout collapseAndDoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapseAndDoneLayout == null) {
        break missingId;
      }

      id = R.id.img_collapse;
      ImageView imgCollapse = ViewBindings.findChildViewById(rootView, id);
      if (imgCollapse == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new LayoutSttCommandsBinding((ConstraintLayout) rootView, collapseAndDoneLayout,
          imgCollapse, progressBar, recyclerView, separator, title);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
