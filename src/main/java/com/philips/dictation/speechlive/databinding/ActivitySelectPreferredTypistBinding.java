/*
 * Binds the preferred-typist selection layout to typed fields, three of which are nested bindings
 * over included layouts. inflate builds the tree from R.layout.activity_select_preferred_typist
 * and hands its root to bind. bind looks up each id in a fixed order and wraps included layouts in
 * their own binding classes. It then either returns a complete instance or throws, naming the
 * first id not found.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class ActivitySelectPreferredTypistBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * alternativeTypist and preferredTypist share the ItemTypistBinding type but wrap different
   * included views, told apart only by their ids. Swapping them in the constructor call would
   * still compile.
   */
  @NonNull
  public final ItemTypistBinding alternativeTypist;

  @NonNull
  public final ItemPreferredTypistLockedBannerBinding lockedMessage;

  @NonNull
  public final ItemTypistBinding preferredTypist;

  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  /**
   * Unlike rootView, this is a descendant ConstraintLayout found by the id root2, so it is a
   * different view from the one getRoot returns.
   */
  @NonNull
  public final ConstraintLayout root2;

  /**
   * The AppCompat Toolbar class; the layout element with id toolbar must be of this class, or the
   * typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatImageView toolbarBack;

  @NonNull
  public final AppCompatTextView tvTitle;

  private ActivitySelectPreferredTypistBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemTypistBinding alternativeTypist,
      @NonNull ItemPreferredTypistLockedBannerBinding lockedMessage,
      @NonNull ItemTypistBinding preferredTypist,
      @NonNull ProgressbarDownloadDialogBinding progressView,
      @NonNull ConstraintLayout root2, @NonNull Toolbar toolbar,
      @NonNull AppCompatImageView toolbarBack, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.alternativeTypist = alternativeTypist;
    this.lockedMessage = lockedMessage;
    this.preferredTypist = preferredTypist;
    this.progressView = progressView;
    this.root2 = root2;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectPreferredTypistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectPreferredTypistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_select_preferred_typist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectPreferredTypistBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.alternativeTypist;
      // Fetched as a plain View and then wrapped. Missing views inside the included typist item
      // are not checked in this block; any such check happens in ItemTypistBinding.bind.
      View alternativeTypist = ViewBindings.findChildViewById(rootView, id);
      if (alternativeTypist == null) {
        break missingId;
      }
      ItemTypistBinding binding_alternativeTypist = ItemTypistBinding.bind(alternativeTypist);

      id = R.id.lockedMessage;
      View lockedMessage = ViewBindings.findChildViewById(rootView, id);
      if (lockedMessage == null) {
        break missingId;
      }
      ItemPreferredTypistLockedBannerBinding binding_lockedMessage = ItemPreferredTypistLockedBannerBinding.bind(lockedMessage);

      // The same binding class as alternativeTypist, bound a second time on a different subtree,
      // so each instance's fields point into its own include.
      id = R.id.preferredTypist;
      View preferredTypist = ViewBindings.findChildViewById(rootView, id);
      if (preferredTypist == null) {
        break missingId;
      }
      ItemTypistBinding binding_preferredTypist = ItemTypistBinding.bind(preferredTypist);

      id = R.id.progress_view;
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      ProgressbarDownloadDialogBinding binding_progressView = ProgressbarDownloadDialogBinding.bind(progressView);

      id = R.id.root2;
      ConstraintLayout root2 = ViewBindings.findChildViewById(rootView, id);
      if (root2 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      AppCompatImageView toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. The nested bindings are
      // passed here rather than the raw included views found by id.
      return new ActivitySelectPreferredTypistBinding((ConstraintLayout) rootView,
          binding_alternativeTypist, binding_lockedMessage, binding_preferredTypist,
          binding_progressView, root2, toolbar, toolbarBack, tvTitle);
    }
    // Turns the id left by the failed lookup into its resource name for the exception message. For
    // example, a layout without toolbar_back gives a message naming that entry, and tvTitle is
    // then never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
