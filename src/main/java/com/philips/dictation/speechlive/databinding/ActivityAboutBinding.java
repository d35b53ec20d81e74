/*
 * Gives typed access to the views of the about screen so callers avoid repeated id lookups. Both
 * inflate overloads inflate the layout and then call bind; a root that is already inflated can
 * also be passed straight to bind. bind resolves each required child in a fixed order and throws
 * on the first id it cannot find, naming that id. The object it returns holds final references,
 * and getRoot hands back the top-level layout.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * The constructor is private, so instances come only from bind, and every field is non-null once
 * an object exists.
 */
public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same root object as clAbout, so both fields point at one
   * layout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAbout;

  @NonNull
  public final TextView contactSupport;

  @NonNull
  public final TextView copyrightText;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView help;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final TextView imgText;

  @NonNull
  public final TextView installId;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView termsOfUse;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final TextView version;

  /**
   * Arguments are stored in the order bind passes them; many share the type TextView, so swapping
   * two here or in the call would compile and quietly bind the wrong view.
   */
  private ActivityAboutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAbout, @NonNull TextView contactSupport,
      @NonNull TextView copyrightText, @NonNull View divider, @NonNull TextView help,
      @NonNull ImageView imgLogo, @NonNull TextView imgText, @NonNull TextView installId,
      @NonNull TextView privacyPolicy, @NonNull TextView termsOfUse, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarBack, @NonNull TextView version) {
    this.rootView = rootView;
    this.clAbout = clAbout;
    this.contactSupport = contactSupport;
    this.copyrightText = copyrightText;
    this.divider = divider;
    this.help = help;
    this.imgLogo = imgLogo;
    this.imgText = imgText;
    this.installId = installId;
    this.privacyPolicy = privacyPolicy;
    this.termsOfUse = termsOfUse;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.version = version;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params generated from a parent view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so layout params come from it, but always with attachToRoot false so the call
    // returns the layout root rather than the parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: any lookup that returns null breaks out to the throw below, with id still
    // holding the id that failed.
    missingId: {
      // The root itself is the about layout, so it is cast rather than looked up; a root that is
      // not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout clAbout = (ConstraintLayout) rootView;

      id = R.id.contact_support;
      // findChildViewById searches the views under the root, so a view missing from the layout
      // yields null rather than an exception.
      TextView contactSupport = ViewBindings.findChildViewById(rootView, id);
      if (contactSupport == null) {
        break missingId;
      }

      id = R.id.copyright_text;
      TextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.help;
      TextView help = ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.img_text;
      TextView imgText = ViewBindings.findChildViewById(rootView, id);
      if (imgText == null) {
        break missingId;
      }

      id = R.id.install_id;
      TextView installId = ViewBindings.findChildViewById(rootView, id);
      if (installId == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.terms_of_use;
      TextView termsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUse == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      ImageView toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new ActivityAboutBinding((ConstraintLayout) rootView, clAbout, contactSupport,
          copyrightText, divider, help, imgLogo, imgText, installId, privacyPolicy, termsOfUse,
          toolbar, toolbarBack, version);
    }
    // getResourceName turns the integer id set just before the break into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
