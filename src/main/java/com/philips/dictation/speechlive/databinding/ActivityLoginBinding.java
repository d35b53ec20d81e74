/*
 * Binds the views of the activity_login layout into one object of final fields. Both inflate
 * overloads inflate the layout without attaching it and add it to the parent only on request. They
 * then hand it to bind, which looks up each required child by id in a fixed order and throws
 * NullPointerException naming the first id that is absent. Once built, every field refers to a
 * found view, and root and getRoot both return the inflated top-level ConstraintLayout.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.philips.dictation.speechlive.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final MaterialButton btnSpeechexecEnterpriseLogin;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guidelineCenterVertical;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView ivBackground;

  /**
   * Same object as rootView: bind fills both from one cast of the inflated view.
   */
  @NonNull
  public final ConstraintLayout root;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnLogin, @NonNull ImageView btnSettings,
      @NonNull MaterialButton btnSpeechexecEnterpriseLogin, @NonNull Guideline guideline1,
      @NonNull Guideline guideline2, @NonNull Guideline guideline3,
      @NonNull Guideline guidelineCenterVertical, @NonNull ImageView imageView,
      @NonNull ImageView imgLogo, @NonNull ImageView ivBackground,
      @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnSettings = btnSettings;
    this.btnSpeechexecEnterpriseLogin = btnSpeechexecEnterpriseLogin;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guidelineCenterVertical = guidelineCenterVertical;
    this.imageView = imageView;
    this.imgLogo = imgLogo;
    this.ivBackground = ivBackground;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Required by ViewBinding; returns the top-level view that was passed to bind.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the inflater has no container from which to build the
    // root's layout params, so the view stands alone until something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than the parent, while a
    // non-null parent still supplies layout params; the manual addView then attaches it.
    // attachToParent true needs a non-null parent, or addView is called on null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so a break leaves id on the view that was missing; for
    // example, if btn_settings is absent, id is R.id.btn_settings and no later id is checked.
    missingId: {
      id = R.id.btn_login;
      // The result type is inferred from the variable, so a view with this id but another class
      // fails with ClassCastException here rather than returning null.
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_speechexec_enterprise_login;
      MaterialButton btnSpeechexecEnterpriseLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeechexecEnterpriseLogin == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline_center_vertical;
      Guideline guidelineCenterVertical = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCenterVertical == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.ivBackground;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top-level view is not a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new ActivityLoginBinding((ConstraintLayout) rootView, btnLogin, btnSettings,
          btnSpeechexecEnterpriseLogin, guideline1, guideline2, guideline3, guidelineCenterVertical,
          imageView, imgLogo, ivBackground, root);
    }
    // Reached only after a break; getResourceName turns the numeric id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
