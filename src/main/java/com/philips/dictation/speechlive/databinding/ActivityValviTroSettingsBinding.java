/*
 * Gives typed access to a settings screen made of a toolbar with a back image and title, an inner
 * layout, and a RecyclerView. The inflate overloads inflate
 * R.layout.activity_dictation_properties_settings and pass the root to bind. bind checks each
 * child in turn and throws on the first missing id, naming it; otherwise it returns an object
 * holding final references.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * The constructor is private, so every instance comes from bind with all fields non-null.
 */
public final class ActivityValviTroSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout root2;

  @NonNull
  public final RecyclerView rvPropertySettings;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatImageView toolbarBack;

  @NonNull
  public final AppCompatTextView tvSettingsTitle;

  /**
   * Stores the references in the order bind passes them.
   */
  private ActivityValviTroSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout root2, @NonNull RecyclerView rvPropertySettings,
      @NonNull Toolbar toolbar, @NonNull AppCompatImageView toolbarBack,
      @NonNull AppCompatTextView tvSettingsTitle) {
    this.rootView = rootView;
    this.root2 = root2;
    this.rvPropertySettings = rvPropertySettings;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.tvSettingsTitle = tvSettingsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityValviTroSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityValviTroSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind checks for the ids of this layout resource; inflating a different layout here would
    // make bind throw on the first id it lacks.
    View root = inflater.inflate(R.layout.activity_dictation_properties_settings, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityValviTroSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: a null lookup breaks out to the throw below, and id keeps the value that
    // failed.
    missingId: {
      id = R.id.root2;
      ConstraintLayout root2 = ViewBindings.findChildViewById(rootView, id);
      if (root2 == null) {
        break missingId;
      }

      id = R.id.rvPropertySettings;
      RecyclerView rvPropertySettings = ViewBindings.findChildViewById(rootView, id);
      if (rvPropertySettings == null) {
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

      id = R.id.tvSettingsTitle;
      AppCompatTextView tvSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsTitle == null) {
        break missingId;
      }

      // rootView is cast here, so a root that is not a ConstraintLayout throws ClassCastException
      // only after every lookup has passed.
      return new ActivityValviTroSettingsBinding((ConstraintLayout) rootView, root2,
          rvPropertySettings, toolbar, toolbarBack, tvSettingsTitle);
    }
    // The message names the resource of the id that was last assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
