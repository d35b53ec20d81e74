/*
 * Binds the item_dictation_properties_attachment layout to four typed children and its
 * ConstraintLayout root. The inflate overloads create the layout and pass the root to bind, which
 * looks up img_attachment, img_delete, ivArrow and title in that order. bind throws an exception
 * naming the first of these it cannot find, so a built instance always holds four non-null views.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * Use the {@link #inflate} static method to create an instance of this class.
 */
@SuppressWarnings("all")
public final class ItemValviTroAttachmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgAttachment;

  @NonNull
  public final ImageView imgDelete;

  /**
   * bind assigns this from a generic lookup without a checked cast, so the view with id ivArrow
   * must be an AppCompatImageView or subclass, or the assignment throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final TextView title;

  private ItemValviTroAttachmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgAttachment, @NonNull ImageView imgDelete,
      @NonNull AppCompatImageView ivArrow, @NonNull TextView title) {
    this.rootView = rootView;
    this.imgAttachment = imgAttachment;
    this.imgDelete = imgDelete;
    this.ivArrow = ivArrow;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemValviTroAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemValviTroAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself here, because attachToRoot is false;
    // attachToParent is handled separately below.
    View root = inflater.inflate(R.layout.item_dictation_properties_attachment, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If both img_delete and title are absent, the exception names img_delete, because the search
   * stops at the first gap.
   */
  @NonNull
  public static ItemValviTroAttachmentBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.img_attachment;
      ImageView imgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (imgAttachment == null) {
        break missingId;
      }

      id = R.id.img_delete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.ivArrow;
      AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after every child was found, so a root that is not a
      // ConstraintLayout but has all four children fails here with ClassCastException.
      return new ItemValviTroAttachmentBinding((ConstraintLayout) rootView,
          imgAttachment, imgDelete, ivArrow, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
