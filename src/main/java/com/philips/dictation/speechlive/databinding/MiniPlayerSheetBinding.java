/*
 * Binds the eleven views of the mini_player_sheet layout, including a seek bar, a WaveformView and
 * three text fields for the title and times, to typed final fields. inflate creates the layout and
 * hands the root to bind. bind checks each id in declaration order and stops at the first one it
 * cannot find. The binding is built only when all eleven views are present; otherwise a
 * NullPointerException names the missing id. The root is exposed as a ConstraintLayout through
 * getRoot.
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

import com.philips.dictation.speechlive.R;
import com.philips.dictation.speechlive.util.waveform.WaveformView;

public final class MiniPlayerSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dashedLine;

  @NonNull
  public final ImageView imgInfo;

  @NonNull
  public final ImageView imgPlayPause;

  @NonNull
  public final ImageView ivTranscriptFile;

  @NonNull
  public final View line;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvAssigneeName;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final WaveformView waveformSeekBar;

  private MiniPlayerSheetBinding(@NonNull ConstraintLayout rootView, @NonNull View dashedLine,
      @NonNull ImageView imgInfo, @NonNull ImageView imgPlayPause,
      @NonNull ImageView ivTranscriptFile, @NonNull View line, @NonNull SeekBar seekBar,
      @NonNull TextView title, @NonNull TextView tvAssigneeName, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvTotalTime, @NonNull WaveformView waveformSeekBar) {
    this.rootView = rootView;
    this.dashedLine = dashedLine;
    this.imgInfo = imgInfo;
    this.imgPlayPause = imgPlayPause;
    this.ivTranscriptFile = ivTranscriptFile;
    this.line = line;
    this.seekBar = seekBar;
    this.title = title;
    this.tvAssigneeName = tvAssigneeName;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
    this.waveformSeekBar = waveformSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniPlayerSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the inflated sheet has no parent layout
    // parameters and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MiniPlayerSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build the root's layout parameters. Passing false
    // keeps the inflater from returning the parent, so bind receives the sheet's own root.
    View root = inflater.inflate(R.layout.mini_player_sheet, parent, false);
    if (attachToParent) {
      // This call throws a NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniPlayerSheetBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.dashed_line;
      // Views are found among the root's descendants; a null result at any step skips the
      // remaining lookups and goes straight to the exception.
      View dashedLine = ViewBindings.findChildViewById(rootView, id);
      if (dashedLine == null) {
        break missingId;
      }

      id = R.id.img_info;
      ImageView imgInfo = ViewBindings.findChildViewById(rootView, id);
      if (imgInfo == null) {
        break missingId;
      }

      id = R.id.img_play_pause;
      ImageView imgPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (imgPlayPause == null) {
        break missingId;
      }

      id = R.id.ivTranscriptFile;
      ImageView ivTranscriptFile = ViewBindings.findChildViewById(rootView, id);
      if (ivTranscriptFile == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // The title id is also used by other layouts, but the search here only covers this root's
      // hierarchy, so those layouts' views never match.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvAssigneeName;
      TextView tvAssigneeName = ViewBindings.findChildViewById(rootView, id);
      if (tvAssigneeName == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.waveform_seek_bar;
      // The result is cast to WaveformView on assignment, so a view with this id that has another
      // class throws ClassCastException, not the missing-view exception.
      WaveformView waveformSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (waveformSeekBar == null) {
        break missingId;
      }

      // At this point all eleven lookups have succeeded. The root itself must be a
      // ConstraintLayout, or this cast throws.
      return new MiniPlayerSheetBinding((ConstraintLayout) rootView, dashedLine, imgInfo,
          imgPlayPause, ivTranscriptFile, line, seekBar, title, tvAssigneeName, tvCurrentTime,
          tvTotalTime, waveformSeekBar);
    }
    // id still holds the lookup that failed, because each break happens right after the assignment
    // it checks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
