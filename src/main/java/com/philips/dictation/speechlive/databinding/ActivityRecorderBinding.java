/*
 * Binds the recorder screen's views to typed, non-null fields so callers can reach each control
 * without repeated lookups. Callers either use inflate, which builds the tree from
 * R.layout.activity_recorder and passes its root to bind, or call bind directly on a tree they
 * already have. bind looks up every required child by id in a fixed sequence. It either returns a
 * fully populated instance or throws on the first id it cannot find. Once built, an instance only
 * holds references and does no further work.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * Every field is final and is set once in the private constructor, so instances come only from
 * bind, directly or through inflate, and no partly filled binding can exist.
 */
public final class ActivityRecorderBinding implements ViewBinding {
  /**
   * The outermost layout, returned by getRoot; it is kept private so the public fields cover only
   * descendants found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomAppBar;

  @NonNull
  public final ImageView btnEditTitle;

  @NonNull
  public final View dashedLine;

  @NonNull
  public final View dividerPropertiesBottom;

  @NonNull
  public final View dividerPropertiesTop;

  @NonNull
  public final View dividerToolbar;

  /**
   * A Guideline only positions constraints and draws nothing, yet bind still requires it, so
   * removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final ImageView iconAppend;

  @NonNull
  public final LinearLayout iconAppendRoot;

  @NonNull
  public final ImageView iconDeleteRest;

  @NonNull
  public final LinearLayout iconDeleteRestRoot;

  @NonNull
  public final ImageView iconFinish;

  @NonNull
  public final ImageView iconInsert;

  @NonNull
  public final LinearLayout iconInsertRoot;

  @NonNull
  public final ImageView iconOverwrite;

  @NonNull
  public final LinearLayout iconOverwriteRoot;

  @NonNull
  public final ImageView iconSave;

  @NonNull
  public final ImageView iconSendToEmail;

  @NonNull
  public final ImageView iconTrash;

  @NonNull
  public final ImageView iconTrim;

  @NonNull
  public final ImageView imgCollapse;

  @NonNull
  public final ImageView imgFwd;

  @NonNull
  public final ImageView imgPlayPause;

  @NonNull
  public final ImageView imgRecBg;

  @NonNull
  public final ImageView imgRew;

  @NonNull
  public final ImageView imgStartStopRec;

  @NonNull
  public final ImageView ivSkipBackward;

  @NonNull
  public final ImageView ivSkipForward;

  /**
   * Declared as AppCompatImageView, narrower than the ImageView fields, so the element with this
   * id must be that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView ivWindingSpeed;

  /**
   * A nested binding over an included layout rather than a single view; the progress layout's own
   * children are reached through this object's fields.
   */
  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  @NonNull
  public final TextView propertiesTitle;

  @NonNull
  public final TextView recorderModeTitle;

  @NonNull
  public final LinearLayout recordingActionsBar;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ConstraintLayout speechOutputScroll;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Like ivWindingSpeed, this needs the AppCompat class in the layout; a plain TextView under this
   * id would fail the typed assignment in bind.
   */
  @NonNull
  public final AppCompatTextView tvWindingSpeed;

  @NonNull
  public final View volumeLevel;

  @NonNull
  public final com.philips.dictation.speechlive.util.waveform.WaveformView waveformSeekBar;

  private ActivityRecorderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomAppBar, @NonNull ImageView btnEditTitle,
      @NonNull View dashedLine, @NonNull View dividerPropertiesBottom,
      @NonNull View dividerPropertiesTop, @NonNull View dividerToolbar,
      @NonNull Guideline guideline1, @NonNull ImageView iconAppend,
      @NonNull LinearLayout iconAppendRoot, @NonNull ImageView iconDeleteRest,
      @NonNull LinearLayout iconDeleteRestRoot, @NonNull ImageView iconFinish,
      @NonNull ImageView iconInsert, @NonNull LinearLayout iconInsertRoot,
      @NonNull ImageView iconOverwrite, @NonNull LinearLayout iconOverwriteRoot,
      @NonNull ImageView iconSave, @NonNull ImageView iconSendToEmail, @NonNull ImageView iconTrash,
      @NonNull ImageView iconTrim, @NonNull ImageView imgCollapse, @NonNull ImageView imgFwd,
      @NonNull ImageView imgPlayPause, @NonNull ImageView imgRecBg, @NonNull ImageView imgRew,
      @NonNull ImageView imgStartStopRec, @NonNull ImageView ivSkipBackward,
      @NonNull ImageView ivSkipForward, @NonNull AppCompatImageView ivWindingSpeed,
      @NonNull ProgressbarDownloadDialogBinding progressView,
      @NonNull TextView propertiesTitle, @NonNull TextView recorderModeTitle,
      @NonNull LinearLayout recordingActionsBar, @NonNull SeekBar seekBar,
      @NonNull ConstraintLayout speechOutputScroll, @NonNull TextView title,
      @NonNull ConstraintLayout toolbar, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvStartTime, @NonNull TextView tvTotalTime,
      @NonNull AppCompatTextView tvWindingSpeed, @NonNull View volumeLevel,
      @NonNull com.philips.dictation.speechlive.util.waveform.WaveformView waveformSeekBar) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.btnEditTitle = btnEditTitle;
    this.dashedLine = dashedLine;
    this.dividerPropertiesBottom = dividerPropertiesBottom;
    this.dividerPropertiesTop = dividerPropertiesTop;
    this.dividerToolbar = dividerToolbar;
    this.guideline1 = guideline1;
    this.iconAppend = iconAppend;
    this.iconAppendRoot = iconAppendRoot;
    this.iconDeleteRest = iconDeleteRest;
    this.iconDeleteRestRoot = iconDeleteRestRoot;
    this.iconFinish = iconFinish;
    this.iconInsert = iconInsert;
    this.iconInsertRoot = iconInsertRoot;
    this.iconOverwrite = iconOverwrite;
    this.iconOverwriteRoot = iconOverwriteRoot;
    this.iconSave = iconSave;
    this.iconSendToEmail = iconSendToEmail;
    this.iconTrash = iconTrash;
    this.iconTrim = iconTrim;
    this.imgCollapse = imgCollapse;
    this.imgFwd = imgFwd;
    this.imgPlayPause = imgPlayPause;
    this.imgRecBg = imgRecBg;
    this.imgRew = imgRew;
    this.imgStartStopRec = imgStartStopRec;
    this.ivSkipBackward = ivSkipBackward;
    this.ivSkipForward = ivSkipForward;
    this.ivWindingSpeed = ivWindingSpeed;
    this.progressView = progressView;
    this.propertiesTitle = propertiesTitle;
    this.recorderModeTitle = recorderModeTitle;
    this.recordingActionsBar = recordingActionsBar;
    this.seekBar = seekBar;
    this.speechOutputScroll = speechOutputScroll;
    this.title = title;
    this.toolbar = toolbar;
    this.tvCurrentTime = tvCurrentTime;
    this.tvStartTime = tvStartTime;
    this.tvTotalTime = tvTotalTime;
    this.tvWindingSpeed = tvWindingSpeed;
    this.volumeLevel = volumeLevel;
    this.waveformSeekBar = waveformSeekBar;
  }

  /**
   * Returns the same ConstraintLayout that was passed to bind, the top of the tree that every
   * public field points into.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching. The root therefore gets no
   * layout params from a parent, and the caller must attach it.
   */
  @NonNull
  public static ActivityRecorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Lets a caller supply a parent for layout params and choose whether to attach, while bind
   * always receives the inflated layout root.
   */
  @NonNull
  public static ActivityRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false because inflate with true returns the parent instead of the
    // inflated view, which would hand bind the wrong tree. Here parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.activity_recorder, parent, false);
    if (attachToParent) {
      // Attaching is done explicitly after inflation. When attachToParent is true, parent must be
      // non-null, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a tree whose root is a ConstraintLayout and whose descendants carry every id below;
   * findChildViewById searches the descendants of rootView for each one. Success returns a
   * complete binding. Failure throws without returning anything partial.
   */
  @NonNull
  public static ActivityRecorderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported.
    int id;
    // A missing view breaks out of this labelled block, skipping the constructor call and falling
    // through to the throw below. Reaching the return means every lookup succeeded.
    missingId: {
      // Lookups run in this fixed order, so the first absent id wins. If both icon_trash and
      // seek_bar are absent, the icon_trash lookup fails first, id still holds R.id.icon_trash,
      // the message names that entry, and seek_bar is never looked up.
      id = R.id.bottom_app_bar;
      // findChildViewById is generic, so its result is cast to the declared variable type. A view
      // of another class under this id throws ClassCastException rather than being reported as
      // missing.
      LinearLayout bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.btnEditTitle;
      ImageView btnEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnEditTitle == null) {
        break missingId;
      }

      id = R.id.dashed_line;
      View dashedLine = ViewBindings.findChildViewById(rootView, id);
      if (dashedLine == null) {
        break missingId;
      }

      id = R.id.divider_properties_bottom;
      View dividerPropertiesBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerPropertiesBottom == null) {
        break missingId;
      }

      id = R.id.divider_properties_top;
      View dividerPropertiesTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerPropertiesTop == null) {
        break missingId;
      }

      id = R.id.divider_toolbar;
      View dividerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (dividerToolbar == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.icon_append;
      ImageView iconAppend = ViewBindings.findChildViewById(rootView, id);
      if (iconAppend == null) {
        break missingId;
      }

      id = R.id.icon_append_root;
      LinearLayout iconAppendRoot = ViewBindings.findChildViewById(rootView, id);
      if (iconAppendRoot == null) {
        break missingId;
      }

      id = R.id.icon_delete_rest;
      ImageView iconDeleteRest = ViewBindings.findChildViewById(rootView, id);
      if (iconDeleteRest == null) {
        break missingId;
      }

      id = R.id.icon_delete_rest_root;
      LinearLayout iconDeleteRestRoot = ViewBindings.findChildViewById(rootView, id);
      if (iconDeleteRestRoot == null) {
        break missingId;
      }

      id = R.id.icon_finish;
      ImageView iconFinish = ViewBindings.findChildViewById(rootView, id);
      if (iconFinish == null) {
        break missingId;
      }

      id = R.id.icon_insert;
      ImageView iconInsert = ViewBindings.findChildViewById(rootView, id);
      if (iconInsert == null) {
        break missingId;
      }

      id = R.id.icon_insert_root;
      LinearLayout iconInsertRoot = ViewBindings.findChildViewById(rootView, id);
      if (iconInsertRoot == null) {
        break missingId;
      }

      id = R.id.icon_overwrite;
      ImageView iconOverwrite = ViewBindings.findChildViewById(rootView, id);
      if (iconOverwrite == null) {
        break missingId;
      }

      id = R.id.icon_overwrite_root;
      LinearLayout iconOverwriteRoot = ViewBindings.findChildViewById(rootView, id);
      if (iconOverwriteRoot == null) {
        break missingId;
      }

      id = R.id.icon_save;
      ImageView iconSave = ViewBindings.findChildViewById(rootView, id);
      if (iconSave == null) {
        break missingId;
      }

      id = R.id.icon_send_to_email;
      ImageView iconSendToEmail = ViewBindings.findChildViewById(rootView, id);
      if (iconSendToEmail == null) {
        break missingId;
      }

      id = R.id.icon_trash;
      ImageView iconTrash = ViewBindings.findChildViewById(rootView, id);
      if (iconTrash == null) {
        break missingId;
      }

      id = R.id.icon_trim;
      ImageView iconTrim = ViewBindings.findChildViewById(rootView, id);
      if (iconTrim == null) {
        break missingId;
      }

      id = R.id.img_collapse;
      ImageView imgCollapse = ViewBindings.findChildViewById(rootView, id);
      if (imgCollapse == null) {
        break missingId;
      }

      id = R.id.img_fwd;
      ImageView imgFwd = ViewBindings.findChildViewById(rootView, id);
      if (imgFwd == null) {
        break missingId;
      }

      id = R.id.img_play_pause;
      ImageView imgPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (imgPlayPause == null) {
        break missingId;
      }

      id = R.id.img_rec_bg;
      ImageView imgRecBg = ViewBindings.findChildViewById(rootView, id);
      if (imgRecBg == null) {
        break missingId;
      }

      id = R.id.img_rew;
      ImageView imgRew = ViewBindings.findChildViewById(rootView, id);
      if (imgRew == null) {
        break missingId;
      }

      id = R.id.img_start_stop_rec;
      ImageView imgStartStopRec = ViewBindings.findChildViewById(rootView, id);
      if (imgStartStopRec == null) {
        break missingId;
      }

      id = R.id.ivSkipBackward;
      ImageView ivSkipBackward = ViewBindings.findChildViewById(rootView, id);
      if (ivSkipBackward == null) {
        break missingId;
      }

      id = R.id.ivSkipForward;
      ImageView ivSkipForward = ViewBindings.findChildViewById(rootView, id);
      if (ivSkipForward == null) {
        break missingId;
      }

      id = R.id.ivWindingSpeed;
      AppCompatImageView ivWindingSpeed = ViewBindings.findChildViewById(rootView, id);
      if (ivWindingSpeed == null) {
        break missingId;
      }

      id = R.id.progress_view;
      // The included layout is fetched as a plain View and wrapped on the next line. Any check of
      // its inner children happens inside ProgressbarDownloadDialogBinding.bind, not in this
      // labelled block, so such a failure is not reported through id.
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      ProgressbarDownloadDialogBinding binding_progressView = ProgressbarDownloadDialogBinding.bind(progressView);

      id = R.id.properties_title;
      TextView propertiesTitle = ViewBindings.findChildViewById(rootView, id);
      if (propertiesTitle == null) {
        break missingId;
      }

      id = R.id.recorder_mode_title;
      TextView recorderModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (recorderModeTitle == null) {
        break missingId;
      }

      id = R.id.recording_actions_bar;
      LinearLayout recordingActionsBar = ViewBindings.findChildViewById(rootView, id);
      if (recordingActionsBar == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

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

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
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

      id = R.id.tvWindingSpeed;
      AppCompatTextView tvWindingSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvWindingSpeed == null) {
        break missingId;
      }

      id = R.id.volume_level;
      View volumeLevel = ViewBindings.findChildViewById(rootView, id);
      if (volumeLevel == null) {
        break missingId;
      }

      id = R.id.waveform_seek_bar;
      // The custom waveform class is named in full; the element under waveform_seek_bar must be
      // that class for the typed assignment to succeed.
      com.philips.dictation.speechlive.util.waveform.WaveformView waveformSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (waveformSeekBar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. Another root class throws
      // ClassCastException here, after all lookups have passed. Arguments must follow the
      // constructor's parameter order: many share a type such as ImageView or View, so a swap
      // would still compile but wire fields to the wrong views.
      return new ActivityRecorderBinding((ConstraintLayout) rootView, bottomAppBar, btnEditTitle,
          dashedLine, dividerPropertiesBottom, dividerPropertiesTop, dividerToolbar, guideline1,
          iconAppend, iconAppendRoot, iconDeleteRest, iconDeleteRestRoot, iconFinish, iconInsert,
          iconInsertRoot, iconOverwrite, iconOverwriteRoot, iconSave, iconSendToEmail, iconTrash,
          iconTrim, imgCollapse, imgFwd, imgPlayPause, imgRecBg, imgRew, imgStartStopRec,
          ivSkipBackward, ivSkipForward, ivWindingSpeed, binding_progressView, propertiesTitle,
          recorderModeTitle, recordingActionsBar, seekBar, speechOutputScroll, title, toolbar,
          tvCurrentTime, tvStartTime, tvTotalTime, tvWindingSpeed, volumeLevel, waveformSeekBar);
    }
    // Converts the numeric id held when the block was left into its package:type/entry resource
    // name, so the message shows a readable id instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to catch it. A layout lacking any required
    // id fails the whole bind rather than leaving a field null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
