/*
 * Binds the views of the fragment_dictation_list layout, whose root is a SwipeRefreshLayout, to
 * final fields. inflate builds that layout and calls bind. bind looks up five children, takes the
 * root itself as swipeRefreshLayout, then looks up a Guideline, throwing a NullPointerException
 * with the resource name of the first missing ID. The root is therefore reachable both through
 * getRoot and through swipeRefreshLayout.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.philips.dictation.speechlive.R;

public final class FragmentTorleZaBinding implements ViewBinding {
  /**
   * Typed as SwipeRefreshLayout, so getRoot returns that type and bind requires the root to be
   * one.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final ImageView ivMicrophone;

  @NonNull
  public final CircularProgressIndicator recyclerProgressBar;

  @NonNull
  public final RecyclerView recyclerview;

  /**
   * Same object as rootView; bind does not search for it by ID.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * A Guideline is also a view, so it goes through the same lookup and must exist in the layout
   * like the others.
   */
  @NonNull
  public final Guideline verticalCenter;

  private FragmentTorleZaBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ConstraintLayout clRoot, @NonNull TextView emptyMessage,
      @NonNull ImageView ivMicrophone, @NonNull CircularProgressIndicator recyclerProgressBar,
      @NonNull RecyclerView recyclerview, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull Guideline verticalCenter) {
    this.rootView = rootView;
    this.clRoot = clRoot;
    this.emptyMessage = emptyMessage;
    this.ivMicrophone = ivMicrophone;
    this.recyclerProgressBar = recyclerProgressBar;
    this.recyclerview = recyclerview;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.verticalCenter = verticalCenter;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTorleZaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTorleZaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated layout is R.layout.fragment_dictation_list; edits to that layout decide which
    // IDs bind will find.
    View root = inflater.inflate(R.layout.fragment_dictation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTorleZaBinding bind(@NonNull View rootView) {
    int id;
    // A break from any lookup skips the constructor and leaves id set to the ID that failed.
    missingId: {
      id = R.id.clRoot;
      ConstraintLayout clRoot = ViewBindings.findChildViewById(rootView, id);
      if (clRoot == null) {
        break missingId;
      }

      id = R.id.empty_message;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.ivMicrophone;
      ImageView ivMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (ivMicrophone == null) {
        break missingId;
      }

      id = R.id.recycler_progress_bar;
      CircularProgressIndicator recyclerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (recyclerProgressBar == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // The root is not searched among its children but cast directly. This cast runs before the
      // vertical_center lookup, so a root of another type throws ClassCastException even when that
      // Guideline is also missing.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.vertical_center;
      Guideline verticalCenter = ViewBindings.findChildViewById(rootView, id);
      if (verticalCenter == null) {
        break missingId;
      }

      // Casts rootView again for the root field, so rootView and swipeRefreshLayout are the same
      // object.
      return new FragmentTorleZaBinding((SwipeRefreshLayout) rootView, clRoot, emptyMessage,
          ivMicrophone, recyclerProgressBar, recyclerview, swipeRefreshLayout, verticalCenter);
    }
    // getResourceName yields a name such as package:id/vertical_center for the failed lookup, used
    // in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
