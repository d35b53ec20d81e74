/*
 * Gives typed references to the dictation_properties_popup_menu_item layout, whose
 * ConstraintLayout root is also exposed as linearRoot, along with an icon, a text and two plain
 * views. bind takes the root as linearRoot without any lookup. It then finds the four children by
 * id in order and throws naming the first one missing.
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

import com.philips.dictation.speechlive.R;

public final class ValviTroPopupMenuItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout linearRoot;

  @NonNull
  public final ImageView popupIcon;

  @NonNull
  public final TextView popupText;

  @NonNull
  public final View viewEnd;

  @NonNull
  public final View viewStart;

  private ValviTroPopupMenuItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout linearRoot, @NonNull ImageView popupIcon,
      @NonNull TextView popupText, @NonNull View viewEnd, @NonNull View viewStart) {
    this.rootView = rootView;
    this.linearRoot = linearRoot;
    this.popupIcon = popupIcon;
    this.popupText = popupText;
    this.viewEnd = viewEnd;
    this.viewStart = viewStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviTroPopupMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviTroPopupMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout inflated is dictation_properties_popup_menu_item. Attach is false, so root is
    // that layout's own root view, and parent is only used afterwards when attachToParent is true.
    View root = inflater.inflate(R.layout.dictation_properties_popup_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviTroPopupMenuItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast directly instead of looked up, because findChildViewById searches only
      // the root's descendants and never matches the root itself. A root that is not a
      // ConstraintLayout throws ClassCastException here, before any id is assigned.
      ConstraintLayout linearRoot = (ConstraintLayout) rootView;

      id = R.id.popup_icon;
      // Lookups proceed icon, text, end, start; the first null leaves id at that value and breaks
      // out.
      ImageView popupIcon = ViewBindings.findChildViewById(rootView, id);
      if (popupIcon == null) {
        break missingId;
      }

      id = R.id.popup_text;
      TextView popupText = ViewBindings.findChildViewById(rootView, id);
      if (popupText == null) {
        break missingId;
      }

      id = R.id.viewEnd;
      View viewEnd = ViewBindings.findChildViewById(rootView, id);
      if (viewEnd == null) {
        break missingId;
      }

      id = R.id.viewStart;
      View viewStart = ViewBindings.findChildViewById(rootView, id);
      if (viewStart == null) {
        break missingId;
      }

      // rootView and linearRoot are the same object, so getRoot and the linearRoot field return
      // one view.
      return new ValviTroPopupMenuItemBinding((ConstraintLayout) rootView, linearRoot,
          popupIcon, popupText, viewEnd, viewStart);
    }
    // Converts the last id tried into a package:id/entry name; a missing popup_text yields a
    // message ending in id/popup_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
