/*
 * Binds the four text-field views of the login_test_dialog layout to typed final fields. The
 * inflate overloads create the layout and route its root through bind. bind resolves the two edit
 * fields and their two wrapping layouts in order and throws a NullPointerException naming the
 * first id it cannot find. getRoot returns the ConstraintLayout that was bound.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.philips.dictation.speechlive.R;

public final class LoginTestDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText tfPassword;

  @NonNull
  public final TextInputEditText tfUsername;

  @NonNull
  public final TextInputLayout tiPassword;

  @NonNull
  public final TextInputLayout tiUsername;

  private LoginTestDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText tfPassword, @NonNull TextInputEditText tfUsername,
      @NonNull TextInputLayout tiPassword, @NonNull TextInputLayout tiUsername) {
    this.rootView = rootView;
    this.tfPassword = tfPassword;
    this.tfUsername = tfUsername;
    this.tiPassword = tiPassword;
    this.tiUsername = tiUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginTestDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root has no parent layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginTestDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflate call so that bind always receives the layout's own root
    // and not the parent.
    View root = inflater.inflate(R.layout.login_test_dialog, parent, false);
    if (attachToParent) {
      // This call needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginTestDialogBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.tfPassword;
      // Each result is cast to the declared type on assignment, so a view with this id but a
      // different class throws ClassCastException rather than returning null.
      TextInputEditText tfPassword = ViewBindings.findChildViewById(rootView, id);
      if (tfPassword == null) {
        break missingId;
      }

      id = R.id.tfUsername;
      TextInputEditText tfUsername = ViewBindings.findChildViewById(rootView, id);
      if (tfUsername == null) {
        break missingId;
      }

      id = R.id.tiPassword;
      TextInputLayout tiPassword = ViewBindings.findChildViewById(rootView, id);
      if (tiPassword == null) {
        break missingId;
      }

      id = R.id.tiUsername;
      TextInputLayout tiUsername = ViewBindings.findChildViewById(rootView, id);
      if (tiUsername == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new LoginTestDialogBinding((ConstraintLayout) rootView, tfPassword, tfUsername,
          tiPassword, tiUsername);
    }
    // This line is reached only through a break, so id holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
