/*
 * Binds the views of the activity_prdm layout into one object of final fields: text fields, text
 * views, a switch, a toolbar, a button and several plain views. inflate inflates the layout
 * without attaching it, adds it to a parent only on request, and passes it to bind. bind looks up
 * every required child by id in a fixed order. It also wraps the included progress_view in its own
 * ProgressbarDialogBinding and throws NullPointerException naming the first id not found. Unlike
 * getRoot, the root field is looked up by id under the inflated view.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.philips.dictation.speechlive.R;

public final class ActivityPrdmBinding implements ViewBinding {
  /**
   * The inflated top-level view, returned by getRoot; the root field below comes from a separate
   * lookup by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnRevealPw;

  @NonNull
  public final MaterialButton btnTest;

  @NonNull
  public final ConstraintLayout btnTestRoot;

  /**
   * The divider fields are typed as plain View, so only View methods are available without a cast,
   * and a view of any class with these ids passes the lookup.
   */
  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  @NonNull
  public final View divider5;

  @NonNull
  public final View divider6;

  @NonNull
  public final View divider7;

  @NonNull
  public final AppCompatEditText etDomainDescription;

  @NonNull
  public final AppCompatEditText etPasswordDescription;

  @NonNull
  public final AppCompatEditText etUrlDescription;

  @NonNull
  public final AppCompatEditText etUsernameDescription;

  @NonNull
  public final ScrollView formScrollview;

  /**
   * Holds a nested binding for the included progress_view rather than the view itself; the
   * included layout's views are reached through this object.
   */
  @NonNull
  public final ProgressbarDialogBinding progressView;

  /**
   * Typed as plain View, like the dividers, so type-specific calls need a cast.
   */
  @NonNull
  public final View refreshInterval;

  /**
   * Found under rootView with id R.id.root, so it is not the object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final SwitchMaterial switchUseAuth;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatImageView toolbarBack;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvDomain;

  @NonNull
  public final AppCompatTextView tvPassword;

  @NonNull
  public final AppCompatTextView tvRefreshInterval;

  @NonNull
  public final AppCompatTextView tvRefreshIntervalDescription;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvURL;

  @NonNull
  public final AppCompatTextView tvUseAuth;

  @NonNull
  public final AppCompatTextView tvUsername;

  /**
   * Only stores references; all lookups and null checks happen in bind, its only caller, so every
   * field is non-null once an instance exists.
   */
  private ActivityPrdmBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnRevealPw, @NonNull MaterialButton btnTest,
      @NonNull ConstraintLayout btnTestRoot, @NonNull View divider2, @NonNull View divider3,
      @NonNull View divider4, @NonNull View divider5, @NonNull View divider6,
      @NonNull View divider7, @NonNull AppCompatEditText etDomainDescription,
      @NonNull AppCompatEditText etPasswordDescription,
      @NonNull AppCompatEditText etUrlDescription,
      @NonNull AppCompatEditText etUsernameDescription, @NonNull ScrollView formScrollview,
      @NonNull ProgressbarDialogBinding progressView, @NonNull View refreshInterval,
      @NonNull ConstraintLayout root, @NonNull SwitchMaterial switchUseAuth,
      @NonNull Toolbar toolbar, @NonNull AppCompatImageView toolbarBack,
      @NonNull AppCompatTextView tvDescription, @NonNull AppCompatTextView tvDomain,
      @NonNull AppCompatTextView tvPassword, @NonNull AppCompatTextView tvRefreshInterval,
      @NonNull AppCompatTextView tvRefreshIntervalDescription,
      @NonNull AppCompatTextView tvTitle, @NonNull AppCompatTextView tvURL,
      @NonNull AppCompatTextView tvUseAuth, @NonNull AppCompatTextView tvUsername) {
    this.rootView = rootView;
    this.btnRevealPw = btnRevealPw;
    this.btnTest = btnTest;
    this.btnTestRoot = btnTestRoot;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.divider5 = divider5;
    this.divider6 = divider6;
    this.divider7 = divider7;
    this.etDomainDescription = etDomainDescription;
    this.etPasswordDescription = etPasswordDescription;
    this.etUrlDescription = etUrlDescription;
    this.etUsernameDescription = etUsernameDescription;
    this.formScrollview = formScrollview;
    this.progressView = progressView;
    this.refreshInterval = refreshInterval;
    this.root = root;
    this.switchUseAuth = switchUseAuth;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.tvDescription = tvDescription;
    this.tvDomain = tvDomain;
    this.tvPassword = tvPassword;
    this.tvRefreshInterval = tvRefreshInterval;
    this.tvRefreshIntervalDescription = tvRefreshIntervalDescription;
    this.tvTitle = tvTitle;
    this.tvURL = tvURL;
    this.tvUseAuth = tvUseAuth;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the inflated top-level view handed to bind.
    return rootView;
  }

  @NonNull
  public static ActivityPrdmBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the layout is inflated standalone without
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrdmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root instead of the parent; the
    // parent still supplies layout params, and addView attaches it only when asked. attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_prdm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrdmBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every lookup first stores its id, so breaking out leaves id on the missing view. For
    // example, if etUrlDescription is absent, id holds R.id.etUrlDescription, the eleven views
    // before it have already been found, and nothing after it is checked.
    missingId: {
      id = R.id.btnRevealPw;
      // The assigned type is inferred for the generic lookup, so a view with this id but another
      // class throws ClassCastException instead of yielding null.
      AppCompatImageView btnRevealPw = ViewBindings.findChildViewById(rootView, id);
      if (btnRevealPw == null) {
        break missingId;
      }

      id = R.id.btnTest;
      MaterialButton btnTest = ViewBindings.findChildViewById(rootView, id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.btnTestRoot;
      ConstraintLayout btnTestRoot = ViewBindings.findChildViewById(rootView, id);
      if (btnTestRoot == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.divider5;
      View divider5 = ViewBindings.findChildViewById(rootView, id);
      if (divider5 == null) {
        break missingId;
      }

      id = R.id.divider6;
      View divider6 = ViewBindings.findChildViewById(rootView, id);
      if (divider6 == null) {
        break missingId;
      }

      id = R.id.divider7;
      View divider7 = ViewBindings.findChildViewById(rootView, id);
      if (divider7 == null) {
        break missingId;
      }

      id = R.id.etDomainDescription;
      AppCompatEditText etDomainDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDomainDescription == null) {
        break missingId;
      }

      id = R.id.etPasswordDescription;
      AppCompatEditText etPasswordDescription = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordDescription == null) {
        break missingId;
      }

      id = R.id.etUrlDescription;
      AppCompatEditText etUrlDescription = ViewBindings.findChildViewById(rootView, id);
      if (etUrlDescription == null) {
        break missingId;
      }

      id = R.id.etUsernameDescription;
      AppCompatEditText etUsernameDescription = ViewBindings.findChildViewById(rootView, id);
      if (etUsernameDescription == null) {
        break missingId;
      }

      id = R.id.form_scrollview;
      ScrollView formScrollview = ViewBindings.findChildViewById(rootView, id);
      if (formScrollview == null) {
        break missingId;
      }

      id = R.id.progress_view;
      // Looked up as a plain View because it is only passed on to ProgressbarDialogBinding.bind,
      // not stored.
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // The included layout is bound here, in lookup order, before refreshInterval and the rest
      // are checked; the constructor receives this binding in place of the raw view.
      ProgressbarDialogBinding binding_progressView = ProgressbarDialogBinding.bind(progressView);

      id = R.id.refreshInterval;
      View refreshInterval = ViewBindings.findChildViewById(rootView, id);
      if (refreshInterval == null) {
        break missingId;
      }

      id = R.id.root;
      // Searched for under rootView like every other view, not taken from rootView itself as the
      // login binding does.
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.switchUseAuth;
      SwitchMaterial switchUseAuth = ViewBindings.findChildViewById(rootView, id);
      if (switchUseAuth == null) {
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

      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvDomain;
      AppCompatTextView tvDomain = ViewBindings.findChildViewById(rootView, id);
      if (tvDomain == null) {
        break missingId;
      }

      id = R.id.tvPassword;
      AppCompatTextView tvPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tvRefreshInterval;
      AppCompatTextView tvRefreshInterval = ViewBindings.findChildViewById(rootView, id);
      if (tvRefreshInterval == null) {
        break missingId;
      }

      id = R.id.tvRefreshIntervalDescription;
      AppCompatTextView tvRefreshIntervalDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvRefreshIntervalDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvURL;
      AppCompatTextView tvURL = ViewBindings.findChildViewById(rootView, id);
      if (tvURL == null) {
        break missingId;
      }

      id = R.id.tvUseAuth;
      AppCompatTextView tvUseAuth = ViewBindings.findChildViewById(rootView, id);
      if (tvUseAuth == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      AppCompatTextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // rootView is cast only after every lookup succeeds; a top-level view that is not a
      // ConstraintLayout throws ClassCastException here.
      return new ActivityPrdmBinding((ConstraintLayout) rootView, btnRevealPw, btnTest,
          btnTestRoot, divider2, divider3, divider4, divider5, divider6, divider7,
          etDomainDescription, etPasswordDescription, etUrlDescription, etUsernameDescription,
          formScrollview, binding_progressView, refreshInterval, root, switchUseAuth, toolbar,
          toolbarBack, tvDescription, tvDomain, tvPassword, tvRefreshInterval,
          tvRefreshIntervalDescription, tvTitle, tvURL, tvUseAuth, tvUsername);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name, so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
