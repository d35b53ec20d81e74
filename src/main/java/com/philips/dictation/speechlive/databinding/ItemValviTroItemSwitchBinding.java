/*
 * Holds typed references to the label, description, icon and on/off switch of one row from
 * item_dictation_properties_item_switch. inflate always goes through bind. bind looks the four
 * views up in field order and either constructs the binding or throws, naming the first absent id.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import com.philips.dictation.speechlive.R;

/**
 * Binds item_dictation_properties_item_switch, a property that is switched on or off.
 */
public final class ItemValviTroItemSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final SwitchMaterial itemSwitch;

  @NonNull
  public final TextView title;

  private ItemValviTroItemSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull ImageView icon, @NonNull SwitchMaterial itemSwitch,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.icon = icon;
    this.itemSwitch = itemSwitch;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemValviTroItemSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemValviTroItemSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row itself; when attachToParent is true the
    // row is added by hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_dictation_properties_item_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemValviTroItemSwitchBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Checks run in the order description, icon, itemSwitch, title, and the first failure ends the
    // block with that id still in id.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.itemSwitch;
      // The view must be a SwitchMaterial; a plain Switch or other class under this id throws
      // ClassCastException at this assignment.
      SwitchMaterial itemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (itemSwitch == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout as the layout's root; the child views have already been
      // found below that root.
      return new ItemValviTroItemSwitchBinding((ConstraintLayout) rootView, description, icon,
          itemSwitch, title);
    }
    // Converts the int id to its resource name for a readable message before throwing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
