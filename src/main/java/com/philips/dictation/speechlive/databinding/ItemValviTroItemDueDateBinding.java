/*
 * Binds the item_dictation_properties_item_due_date layout, exposing its ConstraintLayout root
 * twice: privately as rootView and publicly as clDueDate. inflate creates the layout and passes
 * the root to bind. bind casts the root first, then looks up clearDueDate, dueDateDescription,
 * icon and title in that order. The instance is built only when all four children are found, and
 * the first missing id is named in the exception.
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

/**
 * Use the {@link #inflate} static method to create an instance of this class.
 */
@SuppressWarnings("all")
public final class ItemValviTroItemDueDateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, so anything set through clDueDate, such as a listener or
   * visibility, acts on the whole item; bind fills both from the one root.
   */
  @NonNull
  public final ConstraintLayout clDueDate;

  @NonNull
  public final ImageView clearDueDate;

  @NonNull
  public final TextView dueDateDescription;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private ItemValviTroItemDueDateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDueDate, @NonNull ImageView clearDueDate,
      @NonNull TextView dueDateDescription, @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.clDueDate = clDueDate;
    this.clearDueDate = clearDueDate;
    this.dueDateDescription = dueDateDescription;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemValviTroItemDueDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemValviTroItemDueDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dictation_properties_item_due_date, parent, false);
    // A null parent with attachToParent true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Here the root is cast before any lookup, so a root that is not a ConstraintLayout fails with
   * ClassCastException even when children are also missing, and no id is reported.
   */
  @NonNull
  public static ItemValviTroItemDueDateBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // The root layout itself is the due date container.
      ConstraintLayout clDueDate = (ConstraintLayout) rootView;

      // Lookups start here because clDueDate needs none; if clearDueDate is absent, id is
      // R.id.clearDueDate at the break.
      id = R.id.clearDueDate;
      ImageView clearDueDate = ViewBindings.findChildViewById(rootView, id);
      if (clearDueDate == null) {
        break missingId;
      }

      id = R.id.dueDateDescription;
      TextView dueDateDescription = ViewBindings.findChildViewById(rootView, id);
      if (dueDateDescription == null) {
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

      // The same root is passed twice, once as rootView and once as clDueDate; this second cast
      // cannot fail, because the first one already succeeded.
      return new ItemValviTroItemDueDateBinding((ConstraintLayout) rootView, clDueDate,
          clearDueDate, dueDateDescription, icon, title);
    }
    // Reached only through a break, so id names the first of the four children that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
