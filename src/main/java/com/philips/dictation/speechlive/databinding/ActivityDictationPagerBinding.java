/*
 * Gives typed access to the views of the dictation pager screen, including a nested binding for
 * the included download progress layout. Both inflate overloads inflate the layout and then call
 * bind, which looks up each required child in a fixed order. The included layout is first found as
 * a plain view and then handed to its own binding class. bind throws on the first id it cannot
 * find and names it; otherwise it returns an object whose fields are all final and non-null.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.philips.dictation.speechlive.R;

public final class ActivityDictationPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout dictationTabLayout;

  @NonNull
  public final View dictationTabLine;

  @NonNull
  public final Toolbar dictationToolbar;

  @NonNull
  public final ViewPager2 dictationViewpager;

  /**
   * Holds a binding object, not a raw View; the included layout's own children are reached through
   * it.
   */
  @NonNull
  public final ProgressbarDownloadDialogBinding downloadView;

  @NonNull
  public final FloatingActionButton fabDictation;

  @NonNull
  public final FloatingActionButton fabSpeechRecognition;

  @NonNull
  public final FragmentContainerView miniPlayerFragment;

  @NonNull
  public final ImageView toolbarIcon;

  @NonNull
  public final ImageView toolbarSettings;

  @NonNull
  public final TextView topTitle;

  /**
   * Stores the references in the order bind passes them; the two FloatingActionButton and two
   * ImageView parameters sit close together, so the call order must match exactly.
   */
  private ActivityDictationPagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout dictationTabLayout, @NonNull View dictationTabLine,
      @NonNull Toolbar dictationToolbar, @NonNull ViewPager2 dictationViewpager,
      @NonNull ProgressbarDownloadDialogBinding downloadView,
      @NonNull FloatingActionButton fabDictation,
      @NonNull FloatingActionButton fabSpeechRecognition,
      @NonNull FragmentContainerView miniPlayerFragment, @NonNull ImageView toolbarIcon,
      @NonNull ImageView toolbarSettings, @NonNull TextView topTitle) {
    this.rootView = rootView;
    this.dictationTabLayout = dictationTabLayout;
    this.dictationTabLine = dictationTabLine;
    this.dictationToolbar = dictationToolbar;
    this.dictationViewpager = dictationViewpager;
    this.downloadView = downloadView;
    this.fabDictation = fabDictation;
    this.fabSpeechRecognition = fabSpeechRecognition;
    this.miniPlayerFragment = miniPlayerFragment;
    this.toolbarIcon = toolbarIcon;
    this.toolbarSettings = toolbarSettings;
    this.topTitle = topTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDictationPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDictationPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so layout params can be generated from it; attachToRoot stays false so
    // the layout root is returned, and attaching happens below.
    View root = inflater.inflate(R.layout.activity_dictation_pager, parent, false);
    // A true attachToParent with a null parent calls addView on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDictationPagerBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: a null lookup breaks out to the throw at the end, and id keeps the value
    // that failed.
    missingId: {
      id = R.id.dictation_tab_layout;
      // Unlike the root, every child here is fetched by id from the views under rootView, and null
      // means the layout lacks it.
      TabLayout dictationTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (dictationTabLayout == null) {
        break missingId;
      }

      id = R.id.dictation_tab_line;
      View dictationTabLine = ViewBindings.findChildViewById(rootView, id);
      if (dictationTabLine == null) {
        break missingId;
      }

      id = R.id.dictation_toolbar;
      Toolbar dictationToolbar = ViewBindings.findChildViewById(rootView, id);
      if (dictationToolbar == null) {
        break missingId;
      }

      id = R.id.dictation_viewpager;
      ViewPager2 dictationViewpager = ViewBindings.findChildViewById(rootView, id);
      if (dictationViewpager == null) {
        break missingId;
      }

      id = R.id.download_view;
      // Looked up as a plain View because its root is handed on to the included layout's binding
      // on the next step.
      View downloadView = ViewBindings.findChildViewById(rootView, id);
      if (downloadView == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind always receives a real view; any
      // exception it throws propagates out of this method unchanged.
      ProgressbarDownloadDialogBinding binding_downloadView = ProgressbarDownloadDialogBinding.bind(downloadView);

      id = R.id.fab_dictation;
      FloatingActionButton fabDictation = ViewBindings.findChildViewById(rootView, id);
      if (fabDictation == null) {
        break missingId;
      }

      id = R.id.fab_speech_recognition;
      FloatingActionButton fabSpeechRecognition = ViewBindings.findChildViewById(rootView, id);
      if (fabSpeechRecognition == null) {
        break missingId;
      }

      id = R.id.mini_player_fragment;
      // Only the container view is bound here; the fragment it hosts is not reached through this
      // class.
      FragmentContainerView miniPlayerFragment = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerFragment == null) {
        break missingId;
      }

      id = R.id.toolbar_icon;
      ImageView toolbarIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolbarIcon == null) {
        break missingId;
      }

      id = R.id.toolbar_settings;
      ImageView toolbarSettings = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSettings == null) {
        break missingId;
      }

      id = R.id.top_title;
      TextView topTitle = ViewBindings.findChildViewById(rootView, id);
      if (topTitle == null) {
        break missingId;
      }

      // rootView is cast here, so a root that is not a ConstraintLayout fails with
      // ClassCastException only after every lookup has succeeded.
      return new ActivityDictationPagerBinding((ConstraintLayout) rootView, dictationTabLayout,
          dictationTabLine, dictationToolbar, dictationViewpager, binding_downloadView,
          fabDictation, fabSpeechRecognition, miniPlayerFragment, toolbarIcon, toolbarSettings,
          topTitle);
    }
    // Builds the message from the resource name of the id that was last assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
