/*
 * Holds typed references to the clear icon, the editable value field, the leading icon and the
 * label of one row from item_dictation_properties_item_standard. Both inflate overloads funnel
 * into bind. bind finds each view in turn and throws with the first id it cannot find, so every
 * public field is non-null once built.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * Binds item_dictation_properties_item_standard, a text property with an editable value.
 */
public final class ItemValviTroItemStandardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearText;

  @NonNull
  public final EditText description;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private ItemValviTroItemStandardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView clearText, @NonNull EditText description, @NonNull ImageView icon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.clearText = clearText;
    this.description = description;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemValviTroItemStandardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemValviTroItemStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; it is never attached by inflate itself, so inflate
    // hands back the row rather than the parent.
    View root = inflater.inflate(R.layout.item_dictation_properties_item_standard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemValviTroItemStandardBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The order here fixes which id is reported when several are absent: clear_text is checked
    // before description, icon and title.
    missingId: {
      id = R.id.clear_text;
      ImageView clearText = ViewBindings.findChildViewById(rootView, id);
      if (clearText == null) {
        break missingId;
      }

      id = R.id.description;
      // The lookup is generic, so a view with this id that is not an EditText fails with
      // ClassCastException at this assignment rather than returning null.
      EditText description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new ItemValviTroItemStandardBinding((ConstraintLayout) rootView, clearText,
          description, icon, title);
    }
    // The failing id is turned into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
