/*
 * Binds the speech-to-text screen layout to typed fields. Either inflate overload expands
 * R.layout.activity_speech_to_text and passes the root to bind. bind looks up twenty-two children
 * by id in alphabetical field order, wraps the progress view in a
 * ProgressbarDownloadDialogBinding, and builds the instance through the private constructor. Every
 * field is final and set only there, so code holding an instance can use any field without a null
 * check. Binding fails with a NullPointerException at the first id not found.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;
import com.philips.dictation.speechlive.speechtotext.SpeechToTextEditText;

public final class ActivitySpeechToTextBinding implements ViewBinding {
  /**
   * The view passed to bind, kept private and exposed through getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomAppBar;

  @NonNull
  public final ImageView btnEditTitle;

  /**
   * The three divider fields are typed as plain View, so any view class at those ids passes
   * binding.
   */
  @NonNull
  public final View dividerPropertiesBottom;

  @NonNull
  public final View dividerPropertiesTop;

  @NonNull
  public final View dividerToolbar;

  /**
   * The view found at R.id.guideline1 must be a Guideline, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final ImageView iconCopy;

  @NonNull
  public final ImageView iconFinish;

  @NonNull
  public final ImageView iconLanguage;

  @NonNull
  public final ImageView iconSendToEmail;

  @NonNull
  public final ImageView iconTrash;

  @NonNull
  public final ImageView iconVocabulary;

  @NonNull
  public final ImageView iconVoiceCommand;

  @NonNull
  public final ImageView imgCollapse;

  @NonNull
  public final ImageView imgRecBg;

  @NonNull
  public final ImageView imgStartStopRec;

  /**
   * Holds the binding built from the progress_view child, not the raw child view.
   */
  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  @NonNull
  public final TextView propertiesTitle;

  @NonNull
  public final NestedScrollView speechOutputScroll;

  /**
   * Typed as the custom SpeechToTextEditText. The layout must place that class, or a subclass, at
   * R.id.speech_text_output, or bind fails with ClassCastException.
   */
  @NonNull
  public final SpeechToTextEditText speechTextOutput;

  @NonNull
  public final TextView title;

  /**
   * Here toolbar is a ConstraintLayout, unlike the Toolbar-typed field of the same name in the
   * settings binding; each binding takes its types from its own layout.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Only bind calls this constructor, after every lookup has succeeded; it stores the references
   * without checking them again.
   */
  private ActivitySpeechToTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomAppBar, @NonNull ImageView btnEditTitle,
      @NonNull View dividerPropertiesBottom, @NonNull View dividerPropertiesTop,
      @NonNull View dividerToolbar, @NonNull Guideline guideline1, @NonNull ImageView iconCopy,
      @NonNull ImageView iconFinish, @NonNull ImageView iconLanguage,
      @NonNull ImageView iconSendToEmail, @NonNull ImageView iconTrash,
      @NonNull ImageView iconVocabulary, @NonNull ImageView iconVoiceCommand,
      @NonNull ImageView imgCollapse, @NonNull ImageView imgRecBg,
      @NonNull ImageView imgStartStopRec, @NonNull ProgressbarDownloadDialogBinding progressView,
      @NonNull TextView propertiesTitle, @NonNull NestedScrollView speechOutputScroll,
      @NonNull SpeechToTextEditText speechTextOutput, @NonNull TextView title,
      @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.btnEditTitle = btnEditTitle;
    this.dividerPropertiesBottom = dividerPropertiesBottom;
    this.dividerPropertiesTop = dividerPropertiesTop;
    this.dividerToolbar = dividerToolbar;
    this.guideline1 = guideline1;
    this.iconCopy = iconCopy;
    this.iconFinish = iconFinish;
    this.iconLanguage = iconLanguage;
    this.iconSendToEmail = iconSendToEmail;
    this.iconTrash = iconTrash;
    this.iconVocabulary = iconVocabulary;
    this.iconVoiceCommand = iconVoiceCommand;
    this.imgCollapse = imgCollapse;
    this.imgRecBg = imgRecBg;
    this.imgStartStopRec = imgStartStopRec;
    this.progressView = progressView;
    this.propertiesTitle = propertiesTitle;
    this.speechOutputScroll = speechOutputScroll;
    this.speechTextOutput = speechTextOutput;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpeechToTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpeechToTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so that bind receives the inflated root itself; with
    // true, inflate would return the parent instead. The manual addView afterwards requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_speech_to_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpeechToTextBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bottom_app_bar;
      // findChildViewById searches the root's descendants and infers its return type from the
      // variable. A view of another class at this id therefore throws ClassCastException rather
      // than taking the missing-id path.
      LinearLayout bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.btnEditTitle;
      ImageView btnEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnEditTitle == null) {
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

      id = R.id.icon_copy;
      ImageView iconCopy = ViewBindings.findChildViewById(rootView, id);
      if (iconCopy == null) {
        break missingId;
      }

      id = R.id.icon_finish;
      ImageView iconFinish = ViewBindings.findChildViewById(rootView, id);
      if (iconFinish == null) {
        break missingId;
      }

      id = R.id.icon_language;
      ImageView iconLanguage = ViewBindings.findChildViewById(rootView, id);
      if (iconLanguage == null) {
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

      id = R.id.icon_vocabulary;
      ImageView iconVocabulary = ViewBindings.findChildViewById(rootView, id);
      if (iconVocabulary == null) {
        break missingId;
      }

      id = R.id.icon_voice_command;
      ImageView iconVoiceCommand = ViewBindings.findChildViewById(rootView, id);
      if (iconVoiceCommand == null) {
        break missingId;
      }

      id = R.id.img_collapse;
      ImageView imgCollapse = ViewBindings.findChildViewById(rootView, id);
      if (imgCollapse == null) {
        break missingId;
      }

      id = R.id.img_rec_bg;
      ImageView imgRecBg = ViewBindings.findChildViewById(rootView, id);
      if (imgRecBg == null) {
        break missingId;
      }

      id = R.id.img_start_stop_rec;
      ImageView imgStartStopRec = ViewBindings.findChildViewById(rootView, id);
      if (imgStartStopRec == null) {
        break missingId;
      }

      id = R.id.progress_view;
      // Found as a plain View and then passed to ProgressbarDownloadDialogBinding.bind. Any
      // exception from that nested bind propagates unchanged instead of reaching the missing-id
      // report below.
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

      id = R.id.speech_output_scroll;
      NestedScrollView speechOutputScroll = ViewBindings.findChildViewById(rootView, id);
      if (speechOutputScroll == null) {
        break missingId;
      }

      id = R.id.speech_text_output;
      SpeechToTextEditText speechTextOutput = ViewBindings.findChildViewById(rootView, id);
      if (speechTextOutput == null) {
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

      // Reached only when all twenty-two lookups found a view. The argument order must match the
      // constructor's parameter list: many neighbours share the ImageView type, so a swap would
      // still compile and bind the wrong icon.
      return new ActivitySpeechToTextBinding((ConstraintLayout) rootView, bottomAppBar, btnEditTitle,
          dividerPropertiesBottom, dividerPropertiesTop, dividerToolbar, guideline1, iconCopy,
          iconFinish, iconLanguage, iconSendToEmail, iconTrash, iconVocabulary, iconVoiceCommand,
          imgCollapse, imgRecBg, imgStartStopRec, binding_progressView, propertiesTitle,
          speechOutputScroll, speechTextOutput, title, toolbar);
    }
    // Only the first missing id is reported, and later lookups never run. For example, with
    // icon_trash absent, ten views are found, id holds R.id.icon_trash, and the message ends with
    // a name like package:id/icon_trash.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
