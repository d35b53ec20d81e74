/*
 * Gives typed access to the views of the dictation property detail settings screen: the list of
 * values, the mandatory switch, the empty-state message and image, the expandable add button with
 * its overlay, and the toolbar. Both inflate overloads inflate the layout and hand the root to
 * bind. bind fetches each required child by id in a fixed order and throws on the first one that
 * is absent, naming it. If all are present it builds an object whose final fields are all
 * non-null, and getRoot returns the top-level layout.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.nambimobile.widgets.efab.ExpandableFab;
import com.nambimobile.widgets.efab.ExpandableFabLayout;
import com.nambimobile.widgets.efab.Overlay;
import com.philips.dictation.speechlive.R;

/**
 * The constructor is private, so bind is the only way to get an instance, and it never passes a
 * null view.
 */
public final class ActivityDictationPropertyDetailSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMandatory;

  @NonNull
  public final AppCompatTextView emptyMessage;

  @NonNull
  public final ExpandableFabLayout expFab;

  @NonNull
  public final ExpandableFab fabAdd;

  @NonNull
  public final ImageView ivNoValuesAdded;

  @NonNull
  public final Overlay overlay;

  /**
   * A ConstraintLayout found by id under the root; it is a different object from rootView, which
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout root2;

  @NonNull
  public final RecyclerView rvPropertyDetailsSettings;

  @NonNull
  public final SwitchMaterial switchMandatory;

  @NonNull
  public final AppCompatTextView textView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatImageView toolbarBack;

  @NonNull
  public final TextView tvPropertiesHeaderTitle;

  @NonNull
  public final AppCompatTextView tvSettingsTitle;

  @NonNull
  public final View view;

  /**
   * Several parameters share a type (three AppCompatTextView, two ConstraintLayout), so the
   * argument order in bind must match this list exactly or views would be bound to the wrong
   * fields without a compile error.
   */
  private ActivityDictationPropertyDetailSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMandatory, @NonNull AppCompatTextView emptyMessage,
      @NonNull ExpandableFabLayout expFab, @NonNull ExpandableFab fabAdd,
      @NonNull ImageView ivNoValuesAdded, @NonNull Overlay overlay, @NonNull ConstraintLayout root2,
      @NonNull RecyclerView rvPropertyDetailsSettings, @NonNull SwitchMaterial switchMandatory,
      @NonNull AppCompatTextView textView, @NonNull Toolbar toolbar,
      @NonNull AppCompatImageView toolbarBack, @NonNull TextView tvPropertiesHeaderTitle,
      @NonNull AppCompatTextView tvSettingsTitle, @NonNull View view) {
    this.rootView = rootView;
    this.clMandatory = clMandatory;
    this.emptyMessage = emptyMessage;
    this.expFab = expFab;
    this.fabAdd = fabAdd;
    this.ivNoValuesAdded = ivNoValuesAdded;
    this.overlay = overlay;
    this.root2 = root2;
    this.rvPropertyDetailsSettings = rvPropertyDetailsSettings;
    this.switchMandatory = switchMandatory;
    this.textView = textView;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.tvPropertiesHeaderTitle = tvPropertiesHeaderTitle;
    this.tvSettingsTitle = tvSettingsTitle;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDictationPropertyDetailSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDictationPropertyDetailSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the call returns the layout root; layout params still
    // come from parent when one is given.
    View root = inflater.inflate(R.layout.activity_dictation_property_detail_settings, parent, false);
    // Attaching needs a non-null parent; with attachToParent true and parent null, addView is
    // called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDictationPropertyDetailSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: any null lookup breaks to the throw after it, and id still holds the failing
    // value for the message.
    missingId: {
      id = R.id.clMandatory;
      ConstraintLayout clMandatory = ViewBindings.findChildViewById(rootView, id);
      if (clMandatory == null) {
        break missingId;
      }

      id = R.id.empty_message;
      AppCompatTextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.exp_fab;
      // The expandable layout and the button below are fetched separately straight from the root;
      // bind does not check how they are nested inside each other.
      ExpandableFabLayout expFab = ViewBindings.findChildViewById(rootView, id);
      if (expFab == null) {
        break missingId;
      }

      id = R.id.fabAdd;
      ExpandableFab fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.ivNoValuesAdded;
      ImageView ivNoValuesAdded = ViewBindings.findChildViewById(rootView, id);
      if (ivNoValuesAdded == null) {
        break missingId;
      }

      id = R.id.overlay;
      // The overlay is required like every other view, so a layout without it makes bind throw.
      Overlay overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.root2;
      ConstraintLayout root2 = ViewBindings.findChildViewById(rootView, id);
      if (root2 == null) {
        break missingId;
      }

      id = R.id.rvPropertyDetailsSettings;
      RecyclerView rvPropertyDetailsSettings = ViewBindings.findChildViewById(rootView, id);
      if (rvPropertyDetailsSettings == null) {
        break missingId;
      }

      id = R.id.switchMandatory;
      // Only the switch view is bound; its checked state is neither read nor set here.
      SwitchMaterial switchMandatory = ViewBindings.findChildViewById(rootView, id);
      if (switchMandatory == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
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

      id = R.id.tvPropertiesHeaderTitle;
      TextView tvPropertiesHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPropertiesHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tvSettingsTitle;
      AppCompatTextView tvSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsTitle == null) {
        break missingId;
      }

      id = R.id.view;
      // Bound as a plain View, so callers get no type-specific methods for it.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // rootView is cast only here, so a root of another type fails with ClassCastException after
      // all lookups have passed.
      return new ActivityDictationPropertyDetailSettingsBinding((ConstraintLayout) rootView,
          clMandatory, emptyMessage, expFab, fabAdd, ivNoValuesAdded, overlay, root2,
          rvPropertyDetailsSettings, switchMandatory, textView, toolbar, toolbarBack,
          tvPropertiesHeaderTitle, tvSettingsTitle, view);
    }
    // getResourceName turns the failing integer id into its package:type/entry name, which is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
