/*
 * Gives typed, final references to the fragment_delete_local_data layout: a MaterialButton, a
 * warning block with an icon and a text, a NestedScrollView, a LinearLayout, a RecyclerView, a
 * toolbar row with a close icon and a title, a description, a plain divider view and an included
 * progress view. inflate builds the tree and passes it to bind. bind checks all thirteen children
 * by id in field order and throws naming the first absent one. A returned binding therefore has no
 * null fields.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.philips.dictation.speechlive.R;

public final class FragmentDeleteLocalDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final ConstraintLayout clWarning;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView ivCaution;

  @NonNull
  public final NestedScrollView nsv;

  /**
   * Exposed as a nested binding for the included progress layout, not as a raw View.
   */
  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  @NonNull
  public final LinearLayout root2;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final ConstraintLayout toolbarRoot;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWarning;

  /**
   * Private, so instances come only from bind, which has validated every argument.
   */
  private FragmentDeleteLocalDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomLine, @NonNull MaterialButton btnDelete,
      @NonNull ConstraintLayout clWarning, @NonNull ImageView imgClose,
      @NonNull ImageView ivCaution, @NonNull NestedScrollView nsv,
      @NonNull ProgressbarDownloadDialogBinding progressView, @NonNull LinearLayout root2,
      @NonNull RecyclerView rv, @NonNull ConstraintLayout toolbarRoot,
      @NonNull TextView tvDescription, @NonNull TextView tvTitle, @NonNull TextView tvWarning) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.btnDelete = btnDelete;
    this.clWarning = clWarning;
    this.imgClose = imgClose;
    this.ivCaution = ivCaution;
    this.nsv = nsv;
    this.progressView = progressView;
    this.root2 = root2;
    this.rv = rv;
    this.toolbarRoot = toolbarRoot;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
    this.tvWarning = tvWarning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteLocalDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteLocalDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the call returns the inflated root itself; parent still supplies layout
    // parameters. With attachToParent true, parent must be non-null for the addView.
    View root = inflater.inflate(R.layout.fragment_delete_local_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteLocalDataBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out with id set to the value tried, and later
    // lookups are skipped. For example, if clWarning is missing, img_close and everything after it
    // are never searched.
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      // The target type is inferred from the variable, so a view with this id that is not a
      // MaterialButton throws ClassCastException on assignment rather than following the
      // missing-id path.
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.clWarning;
      ConstraintLayout clWarning = ViewBindings.findChildViewById(rootView, id);
      if (clWarning == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.ivCaution;
      ImageView ivCaution = ViewBindings.findChildViewById(rootView, id);
      if (ivCaution == null) {
        break missingId;
      }

      id = R.id.nsv;
      NestedScrollView nsv = ViewBindings.findChildViewById(rootView, id);
      if (nsv == null) {
        break missingId;
      }

      id = R.id.progress_view;
      // Checked as a plain View before wrapping, so the nested bind below always gets a non-null
      // view.
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      ProgressbarDownloadDialogBinding binding_progressView = ProgressbarDownloadDialogBinding.bind(progressView);

      id = R.id.root2;
      LinearLayout root2 = ViewBindings.findChildViewById(rootView, id);
      if (root2 == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.toolbar_root;
      ConstraintLayout toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }

      // The id used here is tv_description, which is a separate resource from the tvDescription id
      // looked up in the custom voice command layout.
      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_warning;
      TextView tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      // All thirteen lookups have passed at this point; the cast still throws ClassCastException
      // when the root is not a ConstraintLayout.
      return new FragmentDeleteLocalDataBinding((ConstraintLayout) rootView, bottomLine, btnDelete,
          clWarning, imgClose, ivCaution, nsv, binding_progressView, root2, rv, toolbarRoot,
          tvDescription, tvTitle, tvWarning);
    }
    // Maps the id to a package:id/entry name for the message, so the clWarning case above reports
    // a name ending in id/clWarning.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
