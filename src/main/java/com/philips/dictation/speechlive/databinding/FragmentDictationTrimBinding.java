/*
 * Binds the views of the fragment_dictation_trim layout to typed final fields so callers reach
 * them without repeated lookups. Either inflate overload builds the layout and passes its root to
 * bind. bind looks up 26 required child IDs in a fixed order and builds the binding only if every
 * one is found. A missing ID ends the search and becomes a NullPointerException naming that
 * resource, so only the first absent view in lookup order is reported.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.philips.dictation.speechlive.R;
import com.philips.dictation.speechlive.util.waveform.TrimWaveformView;

public final class FragmentDictationTrimBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind fills it by casting the view it was given
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is filled from the view with the matching R.id under the root, and none is
   * null once built, because bind constructs only after every lookup succeeds.
   */
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final ImageView btnCrop;

  @NonNull
  public final ImageView btnCropBg;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final ImageView btnDeleteBg;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final ConstraintLayout clCrop;

  @NonNull
  public final ConstraintLayout clDelete;

  /**
   * Typed as plain View, so only View methods are available without a cast; volumeLevel is held
   * the same way.
   */
  @NonNull
  public final View dashedLine;

  @NonNull
  public final ImageView imgFwd;

  @NonNull
  public final ImageView imgPlayPauseBackground;

  @NonNull
  public final ImageView imgRew;

  /**
   * Bound to R.id.seek_bar, while the field is camel case, so renaming the ID in the layout means
   * changing the constant in bind, not the field.
   */
  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final SeekBar seekBarEndTrim;

  @NonNull
  public final SeekBar seekBarEventsReceiver;

  @NonNull
  public final SeekBar seekBarStartTrim;

  @NonNull
  public final ConstraintLayout speechOutputScroll;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final TextView tvCropDescription;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvDeleteDescription;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final View volumeLevel;

  /**
   * The layout must declare this exact class under R.id.waveform_seek_bar, or the generic lookup
   * in bind fails with a ClassCastException at the assignment.
   */
  @NonNull
  public final TrimWaveformView waveformSeekBar;

  /**
   * Private so instances come only from bind, which guarantees every argument is non-null;
   * parameters follow the field order.
   */
  private FragmentDictationTrimBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull ImageView btnCrop, @NonNull ImageView btnCropBg,
      @NonNull ImageView btnDelete, @NonNull ImageView btnDeleteBg, @NonNull ImageView btnPlayPause,
      @NonNull ConstraintLayout clCrop, @NonNull ConstraintLayout clDelete, @NonNull View dashedLine,
      @NonNull ImageView imgFwd, @NonNull ImageView imgPlayPauseBackground,
      @NonNull ImageView imgRew, @NonNull SeekBar seekBar, @NonNull SeekBar seekBarEndTrim,
      @NonNull SeekBar seekBarEventsReceiver, @NonNull SeekBar seekBarStartTrim,
      @NonNull ConstraintLayout speechOutputScroll, @NonNull TextView title,
      @NonNull ConstraintLayout toolbar, @NonNull TextView tvCropDescription,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvDeleteDescription,
      @NonNull TextView tvStartTime, @NonNull TextView tvTotalTime, @NonNull View volumeLevel,
      @NonNull TrimWaveformView waveformSeekBar) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnCrop = btnCrop;
    this.btnCropBg = btnCropBg;
    this.btnDelete = btnDelete;
    this.btnDeleteBg = btnDeleteBg;
    this.btnPlayPause = btnPlayPause;
    this.clCrop = clCrop;
    this.clDelete = clDelete;
    this.dashedLine = dashedLine;
    this.imgFwd = imgFwd;
    this.imgPlayPauseBackground = imgPlayPauseBackground;
    this.imgRew = imgRew;
    this.seekBar = seekBar;
    this.seekBarEndTrim = seekBarEndTrim;
    this.seekBarEventsReceiver = seekBarEventsReceiver;
    this.seekBarStartTrim = seekBarStartTrim;
    this.speechOutputScroll = speechOutputScroll;
    this.title = title;
    this.toolbar = toolbar;
    this.tvCropDescription = tvCropDescription;
    this.tvCurrentTime = tvCurrentTime;
    this.tvDeleteDescription = tvDeleteDescription;
    this.tvStartTime = tvStartTime;
    this.tvTotalTime = tvTotalTime;
    this.volumeLevel = volumeLevel;
    this.waveformSeekBar = waveformSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout root's layout attributes are not resolved against any container and
   * the view is attached nowhere.
   */
  @NonNull
  public static FragmentDictationTrimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDictationTrimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout root rather than the parent;
    // the parent only supplies layout params, and addView below is the one attach step.
    View root = inflater.inflate(R.layout.fragment_dictation_trim, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing ID throws with the view already added to the
    // parent.
    return bind(root);
  }

  /**
   * Also wraps a tree inflated elsewhere, provided its root is a ConstraintLayout holding all 26
   * IDs.
   */
  @NonNull
  public static FragmentDictationTrimBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it still holds the ID that failed.
    int id;
    // Labeled block used as one exit for every failed lookup: a break skips the constructor and
    // falls through to the exception below.
    missingId: {
      id = R.id.btnCancel;
      // Searches the views under rootView; null means the layout lacks the ID, since hidden views
      // are still found.
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnCrop;
      ImageView btnCrop = ViewBindings.findChildViewById(rootView, id);
      if (btnCrop == null) {
        break missingId;
      }

      id = R.id.btnCropBg;
      ImageView btnCropBg = ViewBindings.findChildViewById(rootView, id);
      if (btnCropBg == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnDeleteBg;
      ImageView btnDeleteBg = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteBg == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.clCrop;
      ConstraintLayout clCrop = ViewBindings.findChildViewById(rootView, id);
      if (clCrop == null) {
        break missingId;
      }

      id = R.id.clDelete;
      ConstraintLayout clDelete = ViewBindings.findChildViewById(rootView, id);
      if (clDelete == null) {
        break missingId;
      }

      id = R.id.dashed_line;
      View dashedLine = ViewBindings.findChildViewById(rootView, id);
      if (dashedLine == null) {
        break missingId;
      }

      id = R.id.img_fwd;
      ImageView imgFwd = ViewBindings.findChildViewById(rootView, id);
      if (imgFwd == null) {
        break missingId;
      }

      id = R.id.imgPlayPauseBackground;
      ImageView imgPlayPauseBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgPlayPauseBackground == null) {
        break missingId;
      }

      id = R.id.img_rew;
      ImageView imgRew = ViewBindings.findChildViewById(rootView, id);
      if (imgRew == null) {
        break missingId;
      }

      // Lookups follow field order, so with both seek_bar and seekBarEndTrim missing the message
      // names seek_bar.
      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seekBarEndTrim;
      SeekBar seekBarEndTrim = ViewBindings.findChildViewById(rootView, id);
      if (seekBarEndTrim == null) {
        break missingId;
      }

      id = R.id.seekBarEventsReceiver;
      SeekBar seekBarEventsReceiver = ViewBindings.findChildViewById(rootView, id);
      if (seekBarEventsReceiver == null) {
        break missingId;
      }

      id = R.id.seekBarStartTrim;
      SeekBar seekBarStartTrim = ViewBindings.findChildViewById(rootView, id);
      if (seekBarStartTrim == null) {
        break missingId;
      }

      // This ID must be a ConstraintLayout or a subclass in the layout, or the assignment throws
      // ClassCastException.
      id = R.id.speech_output_scroll;
      ConstraintLayout speechOutputScroll = ViewBindings.findChildViewById(rootView, id);
      if (speechOutputScroll == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCropDescription;
      TextView tvCropDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvCropDescription == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tvDeleteDescription;
      TextView tvDeleteDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteDescription == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.volume_level;
      View volumeLevel = ViewBindings.findChildViewById(rootView, id);
      if (volumeLevel == null) {
        break missingId;
      }

      id = R.id.waveform_seek_bar;
      TrimWaveformView waveformSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (waveformSeekBar == null) {
        break missingId;
      }

      // rootView is cast only here, after every ID was found, so a wrong root type surfaces as
      // ClassCastException rather than the missing-view message.
      return new FragmentDictationTrimBinding((ConstraintLayout) rootView, btnCancel, btnCrop,
          btnCropBg, btnDelete, btnDeleteBg, btnPlayPause, clCrop, clDelete, dashedLine, imgFwd,
          imgPlayPauseBackground, imgRew, seekBar, seekBarEndTrim, seekBarEventsReceiver,
          seekBarStartTrim, speechOutputScroll, title, toolbar, tvCropDescription, tvCurrentTime,
          tvDeleteDescription, tvStartTime, tvTotalTime, volumeLevel, waveformSeekBar);
    }
    // getResourceName turns the integer ID into a name of the form package:id/entry for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so handlers for that type also catch a layout lacking a
    // required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
