/*
 * Wraps the item_dictation layout so callers read eleven typed child views as fields instead of
 * looking each one up by id. Either inflate overload creates the layout and hands its root to
 * bind. bind finds each required child in a fixed order and builds the instance through the
 * private constructor, and it can also be called on a root that is already inflated. All fields
 * are final and set once, so an instance always reflects the view tree it was bound to. A missing
 * child, or a root that is not a ConstraintLayout, ends binding with an exception instead of a
 * partly filled object.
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

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.philips.dictation.speechlive.R;

/**
 * Use the {@link #inflate} static method to create an instance of this class.
 */
@SuppressWarnings("all")
public final class ItemDictationBinding implements ViewBinding {
  /**
   * Root of the bound tree; bind casts the view it receives to ConstraintLayout before storing it
   * here, and getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgAttachment;

  @NonNull
  public final ImageView imgPriority;

  @NonNull
  public final ImageView imgTranscript;

  @NonNull
  public final ImageView imgUploadingStatus;

  @NonNull
  public final ImageView spinnerUploadPending;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  /**
   * bind assigns this from a generic lookup without a checked cast, so the view with id
   * upload_progress_indicator must be a CircularProgressIndicator or subclass, or bind throws
   * ClassCastException at that assignment.
   */
  @NonNull
  public final CircularProgressIndicator uploadProgressIndicator;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found and is non-null.
   */
  private ItemDictationBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgAttachment,
      @NonNull ImageView imgPriority, @NonNull ImageView imgTranscript,
      @NonNull ImageView imgUploadingStatus, @NonNull ImageView spinnerUploadPending,
      @NonNull ImageView statusIcon, @NonNull TextView tvDuration, @NonNull TextView tvStatus,
      @NonNull TextView tvTime, @NonNull TextView tvTitle,
      @NonNull CircularProgressIndicator uploadProgressIndicator) {
    this.rootView = rootView;
    this.imgAttachment = imgAttachment;
    this.imgPriority = imgPriority;
    this.imgTranscript = imgTranscript;
    this.imgUploadingStatus = imgUploadingStatus;
    this.spinnerUploadPending = spinnerUploadPending;
    this.statusIcon = statusIcon;
    this.tvDuration = tvDuration;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.uploadProgressIndicator = uploadProgressIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container; this is the same
   * as inflate(inflater, null, false).
   */
  @NonNull
  public static ItemDictationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ItemDictationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params for the
    // parent's type while leaving attachment to the explicit addView below, so the view returned
    // here is always the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.item_dictation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are searched in field order and the first absent one stops the search. For example,
   * with img_attachment present and img_priority absent, id still holds R.id.img_priority at the
   * break, so the exception names that id however many later views are also missing.
   */
  @NonNull
  public static ItemDictationBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.img_attachment;
      ImageView imgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (imgAttachment == null) {
        break missingId;
      }

      id = R.id.img_priority;
      ImageView imgPriority = ViewBindings.findChildViewById(rootView, id);
      if (imgPriority == null) {
        break missingId;
      }

      id = R.id.img_transcript;
      ImageView imgTranscript = ViewBindings.findChildViewById(rootView, id);
      if (imgTranscript == null) {
        break missingId;
      }

      id = R.id.img_uploading_status;
      ImageView imgUploadingStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgUploadingStatus == null) {
        break missingId;
      }

      id = R.id.spinner_upload_pending;
      ImageView spinnerUploadPending = ViewBindings.findChildViewById(rootView, id);
      if (spinnerUploadPending == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.upload_progress_indicator;
      CircularProgressIndicator uploadProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressIndicator == null) {
        break missingId;
      }

      // All eleven lookups succeeded; the cast throws ClassCastException if the root is some other
      // view type, even though every child was found.
      return new ItemDictationBinding((ConstraintLayout) rootView, imgAttachment, imgPriority,
          imgTranscript, imgUploadingStatus, spinnerUploadPending, statusIcon, tvDuration,
          tvStatus, tvTime, tvTitle, uploadProgressIndicator);
    }
    // Reached only through a break. This local missingId shares its name with the label, but Java
    // keeps labels and variables in separate namespaces. getResourceName turns the numeric id into
    // its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
