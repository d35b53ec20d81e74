/*
 * Holds typed references to the twelve required child views of the winding-speed selector layout.
 * These are five buttons, a text field with its input layout, an error text, two labels and two
 * plain views. inflate inflates the layout unattached and passes its root to bind. bind looks up
 * every id in alphabetical order of the field names and throws a NullPointerException naming the
 * first one missing. Only a fully resolved set of views produces an instance, through the private
 * constructor, so every public field is non-null once a binding exists.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.philips.dictation.speechlive.R;

public final class FragmentWindingSpeedSelectorBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; bind casts it to ConstraintLayout, so the layout must
   * use that as its root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The five buttons share the MaterialButton type and differ only by id, so mixing up two of them
   * is not caught by the compiler.
   */
  @NonNull
  public final MaterialButton btnFive;

  @NonNull
  public final MaterialButton btnOne;

  @NonNull
  public final MaterialButton btnTen;

  @NonNull
  public final MaterialButton btnThree;

  @NonNull
  public final MaterialButton btnTwo;

  @NonNull
  public final TextInputEditText etWindingSpeed;

  /**
   * Typed only as View, like view below, so callers need a cast to use any widget-specific method.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final AppCompatTextView tvWindingSpeed;

  @NonNull
  public final AppCompatTextView tvWindingSpeedDescription;

  @NonNull
  public final View view;

  @NonNull
  public final TextInputLayout windingSpeedTextInputLayout;

  private FragmentWindingSpeedSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnFive, @NonNull MaterialButton btnOne,
      @NonNull MaterialButton btnTen, @NonNull MaterialButton btnThree,
      @NonNull MaterialButton btnTwo, @NonNull TextInputEditText etWindingSpeed, @NonNull View line,
      @NonNull TextView tvErrorMessage, @NonNull AppCompatTextView tvWindingSpeed,
      @NonNull AppCompatTextView tvWindingSpeedDescription, @NonNull View view,
      @NonNull TextInputLayout windingSpeedTextInputLayout) {
    this.rootView = rootView;
    this.btnFive = btnFive;
    this.btnOne = btnOne;
    this.btnTen = btnTen;
    this.btnThree = btnThree;
    this.btnTwo = btnTwo;
    this.etWindingSpeed = etWindingSpeed;
    this.line = line;
    this.tvErrorMessage = tvErrorMessage;
    this.tvWindingSpeed = tvWindingSpeed;
    this.tvWindingSpeedDescription = tvWindingSpeedDescription;
    this.view = view;
    this.windingSpeedTextInputLayout = windingSpeedTextInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWindingSpeedSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWindingSpeedSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; when attachToParent is true the root is added
    // with addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_winding_speed_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWindingSpeedSelectorBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The lookups run in alphabetical order of field name, so with several views missing the
      // error names the one that sorts first, starting with btnFive.
      id = R.id.btnFive;
      MaterialButton btnFive = ViewBindings.findChildViewById(rootView, id);
      if (btnFive == null) {
        break missingId;
      }

      id = R.id.btnOne;
      MaterialButton btnOne = ViewBindings.findChildViewById(rootView, id);
      if (btnOne == null) {
        break missingId;
      }

      id = R.id.btnTen;
      MaterialButton btnTen = ViewBindings.findChildViewById(rootView, id);
      if (btnTen == null) {
        break missingId;
      }

      id = R.id.btnThree;
      MaterialButton btnThree = ViewBindings.findChildViewById(rootView, id);
      if (btnThree == null) {
        break missingId;
      }

      id = R.id.btnTwo;
      MaterialButton btnTwo = ViewBindings.findChildViewById(rootView, id);
      if (btnTwo == null) {
        break missingId;
      }

      // The edit text and its TextInputLayout are looked up separately by their own ids; this
      // class does not check whether one is nested in the other.
      id = R.id.etWindingSpeed;
      TextInputEditText etWindingSpeed = ViewBindings.findChildViewById(rootView, id);
      if (etWindingSpeed == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvWindingSpeed;
      AppCompatTextView tvWindingSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvWindingSpeed == null) {
        break missingId;
      }

      id = R.id.tvWindingSpeedDescription;
      AppCompatTextView tvWindingSpeedDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvWindingSpeedDescription == null) {
        break missingId;
      }

      // The id is named view, matching the field; it is distinct from the local View type, and the
      // layout must declare it for bind to succeed.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.windingSpeedTextInputLayout;
      TextInputLayout windingSpeedTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (windingSpeedTextInputLayout == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list exactly. Five
      // MaterialButtons, two AppCompatTextViews and two plain Views share types, so a swapped
      // argument would still compile but bind the wrong view.
      return new FragmentWindingSpeedSelectorBinding((ConstraintLayout) rootView, btnFive, btnOne,
          btnTen, btnThree, btnTwo, etWindingSpeed, line, tvErrorMessage, tvWindingSpeed,
          tvWindingSpeedDescription, view, windingSpeedTextInputLayout);
    }
    // Reached only through break; id holds the first missing id, which getResourceName turns into
    // a package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
