/*
 * Holds typed references to one typist item layout shown in a dialog: a vertical guideline, a
 * radio button and name and role texts. inflate inflates the layout unattached and passes the root
 * to bind. bind resolves the four children in order and throws a NullPointerException naming the
 * first one missing. A binding is created only when every view is found and the root is a
 * ConstraintLayout, so no field of a returned instance is null.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class ItemDialogTypistBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline only positions other views and draws nothing, yet bind still requires it, so
   * removing it from the layout makes binding fail.
   */
  @NonNull
  public final Guideline guidelineVerticalCenter;

  @NonNull
  public final RadioButton rbTypist;

  @NonNull
  public final TextView tvDialogTypistName;

  @NonNull
  public final TextView tvDialogTypistRole;

  private ItemDialogTypistBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineVerticalCenter, @NonNull RadioButton rbTypist,
      @NonNull TextView tvDialogTypistName, @NonNull TextView tvDialogTypistRole) {
    this.rootView = rootView;
    this.guidelineVerticalCenter = guidelineVerticalCenter;
    this.rbTypist = rbTypist;
    this.tvDialogTypistName = tvDialogTypistName;
    this.tvDialogTypistRole = tvDialogTypistRole;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDialogTypistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDialogTypistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; with attachToParent true the root is added through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_dialog_typist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogTypistBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The guideline is checked first, so it is the one named when several ids are missing
      // together.
      id = R.id.guidelineVerticalCenter;
      Guideline guidelineVerticalCenter = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVerticalCenter == null) {
        break missingId;
      }

      id = R.id.rbTypist;
      RadioButton rbTypist = ViewBindings.findChildViewById(rootView, id);
      if (rbTypist == null) {
        break missingId;
      }

      id = R.id.tvDialogTypistName;
      TextView tvDialogTypistName = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTypistName == null) {
        break missingId;
      }

      id = R.id.tvDialogTypistRole;
      TextView tvDialogTypistRole = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTypistRole == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root, which the guideline also needs as its parent to
      // work.
      return new ItemDialogTypistBinding((ConstraintLayout) rootView, guidelineVerticalCenter,
          rbTypist, tvDialogTypistName, tvDialogTypistRole);
    }
    // Reached only through break; id holds the first missing id, which getResourceName turns into
    // a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
