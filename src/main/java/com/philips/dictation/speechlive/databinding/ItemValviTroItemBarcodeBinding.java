/*
 * Binds the item_dictation_properties_item_barcode layout to five typed children: an editable
 * description field, three images and a title. The inflate overloads pass the inflated root to
 * bind. bind looks the children up one at a time in the order clear_text, description, icon,
 * ivScan, title, and builds the instance only when all five are found. The first missing id is
 * named in the exception.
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
 * Use the {@link #inflate} static method to create an instance of this class.
 */
@SuppressWarnings("all")
public final class ItemValviTroItemBarcodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearText;

  /**
   * The only editable child of this binding; the view with id description must be an EditText or
   * subclass for bind's assignment to succeed.
   */
  @NonNull
  public final EditText description;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final TextView title;

  private ItemValviTroItemBarcodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView clearText, @NonNull EditText description, @NonNull ImageView icon,
      @NonNull ImageView ivScan, @NonNull TextView title) {
    this.rootView = rootView;
    this.clearText = clearText;
    this.description = description;
    this.icon = icon;
    this.ivScan = ivScan;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemValviTroItemBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemValviTroItemBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dictation_properties_item_barcode, parent, false);
    // addView requires a non-null parent here; when attachToParent is false, parent only shapes
    // the layout params of the inflated root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if clear_text and description exist but icon does not, id is R.id.icon at the break,
   * and ivScan and title are never searched.
   */
  @NonNull
  public static ItemValviTroItemBarcodeBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.clear_text;
      ImageView clearText = ViewBindings.findChildViewById(rootView, id);
      if (clearText == null) {
        break missingId;
      }

      id = R.id.description;
      EditText description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.ivScan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five children were found; the root must also be a ConstraintLayout,
      // or the cast throws.
      return new ItemValviTroItemBarcodeBinding((ConstraintLayout) rootView, clearText,
          description, icon, ivScan, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
