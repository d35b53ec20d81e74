/*
 * Binds the item_dictation_properties_item_priority layout to eleven children plus its root. Nine
 * of them form three parallel groups for critical, high and standard, each with an icon, a
 * LinearLayout row and a label; the other two are plain Views. The inflate overloads inflate the
 * layout and pass its root to bind, which searches all eleven ids in declaration order before
 * constructing the instance. Any missing child, or a root that is not a ConstraintLayout, stops
 * binding with an exception, so a returned binding always holds every view.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
public final class ItemValviTroItemPriorityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * One of three icons that bind finds under icon_critical, icon_high and icon_standard; each must
   * be an ImageView or subclass.
   */
  @NonNull
  public final ImageView iconCritical;

  @NonNull
  public final ImageView iconHigh;

  @NonNull
  public final ImageView iconStandard;

  /**
   * The views with ids item_critical, item_high and item_standard must be LinearLayouts or
   * subclasses for bind's assignments to succeed.
   */
  @NonNull
  public final LinearLayout itemCritical;

  @NonNull
  public final LinearLayout itemHigh;

  @NonNull
  public final LinearLayout itemStandard;

  /**
   * The labels use the camel-case ids tvCritical, tvHigh and tvStandard, while the icons and rows
   * use snake-case ids; bind looks up each one exactly as spelled.
   */
  @NonNull
  public final TextView tvCritical;

  @NonNull
  public final TextView tvHigh;

  @NonNull
  public final TextView tvStandard;

  /**
   * view1 and view2 are plain Views, so bind checks only that they exist, not their type.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  private ItemValviTroItemPriorityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconCritical, @NonNull ImageView iconHigh,
      @NonNull ImageView iconStandard, @NonNull LinearLayout itemCritical,
      @NonNull LinearLayout itemHigh, @NonNull LinearLayout itemStandard,
      @NonNull TextView tvCritical, @NonNull TextView tvHigh, @NonNull TextView tvStandard,
      @NonNull View view1, @NonNull View view2) {
    this.rootView = rootView;
    this.iconCritical = iconCritical;
    this.iconHigh = iconHigh;
    this.iconStandard = iconStandard;
    this.itemCritical = itemCritical;
    this.itemHigh = itemHigh;
    this.itemStandard = itemStandard;
    this.tvCritical = tvCritical;
    this.tvHigh = tvHigh;
    this.tvStandard = tvStandard;
    this.view1 = view1;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemValviTroItemPriorityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemValviTroItemPriorityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since addView is called on it below.
    View root = inflater.inflate(R.layout.item_dictation_properties_item_priority, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Worked case: if the three icons and item_critical are found but item_high is absent, id is
   * R.id.item_high at the break. That id is reported, and the six later lookups never run.
   */
  @NonNull
  public static ItemValviTroItemPriorityBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.icon_critical;
      ImageView iconCritical = ViewBindings.findChildViewById(rootView, id);
      if (iconCritical == null) {
        break missingId;
      }

      id = R.id.icon_high;
      ImageView iconHigh = ViewBindings.findChildViewById(rootView, id);
      if (iconHigh == null) {
        break missingId;
      }

      id = R.id.icon_standard;
      ImageView iconStandard = ViewBindings.findChildViewById(rootView, id);
      if (iconStandard == null) {
        break missingId;
      }

      id = R.id.item_critical;
      LinearLayout itemCritical = ViewBindings.findChildViewById(rootView, id);
      if (itemCritical == null) {
        break missingId;
      }

      id = R.id.item_high;
      LinearLayout itemHigh = ViewBindings.findChildViewById(rootView, id);
      if (itemHigh == null) {
        break missingId;
      }

      id = R.id.item_standard;
      LinearLayout itemStandard = ViewBindings.findChildViewById(rootView, id);
      if (itemStandard == null) {
        break missingId;
      }

      id = R.id.tvCritical;
      TextView tvCritical = ViewBindings.findChildViewById(rootView, id);
      if (tvCritical == null) {
        break missingId;
      }

      id = R.id.tvHigh;
      TextView tvHigh = ViewBindings.findChildViewById(rootView, id);
      if (tvHigh == null) {
        break missingId;
      }

      id = R.id.tvStandard;
      TextView tvStandard = ViewBindings.findChildViewById(rootView, id);
      if (tvStandard == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // All eleven lookups succeeded; the only failure left is a ClassCastException if the root is
      // not a ConstraintLayout.
      return new ItemValviTroItemPriorityBinding((ConstraintLayout) rootView,
          iconCritical, iconHigh, iconStandard, itemCritical, itemHigh, itemStandard, tvCritical,
          tvHigh, tvStandard, view1, view2);
    }
    // id keeps the value from its last assignment before the break, so getResourceName turns the
    // failed lookup into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
