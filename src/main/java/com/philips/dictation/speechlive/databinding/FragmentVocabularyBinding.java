/*
 * Binds fragment_vocabulary's ConstraintLayout root, add icon, chip group, text input, close icon
 * and title, and wraps the included progress_view in its own ProgressbarDownloadDialogBinding.
 * Inflation goes through bind, which looks the views up by id in field order and returns a binding
 * only when all are found. The first missing one ends the search with NullPointerException naming
 * its id. The nested binding is created during that search, before tv_title is checked.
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

import com.google.android.material.chip.ChipGroup;

import com.philips.dictation.speechlive.R;

/**
 * Binds fragment_vocabulary: the input for a new word, the chips of the words added, and
 * progressView as a nested binding of its included layout.
 */
public final class FragmentVocabularyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnAdd;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final EditText etVocabulary;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ProgressbarDownloadDialogBinding progressView;

  @NonNull
  public final TextView tvTitle;

  private FragmentVocabularyBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnAdd,
      @NonNull ChipGroup chipGroup, @NonNull EditText etVocabulary, @NonNull ImageView imgClose,
      @NonNull ProgressbarDownloadDialogBinding progressView, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.chipGroup = chipGroup;
    this.etVocabulary = etVocabulary;
    this.imgClose = imgClose;
    this.progressView = progressView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVocabularyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVocabularyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives the layout root. attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_vocabulary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVocabularyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Example: with btnAdd and chipGroup present but etVocabulary missing, id is
      // R.id.etVocabulary at the break, and img_close, progress_view and tv_title go unchecked.
      id = R.id.btnAdd;
      ImageView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.etVocabulary;
      EditText etVocabulary = ViewBindings.findChildViewById(rootView, id);
      if (etVocabulary == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.progress_view;
      // Fetched as a plain View and then bound as the included layout's root. Callers reach its
      // children through progressView's fields, not through this binding.
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      ProgressbarDownloadDialogBinding binding_progressView =
          ProgressbarDownloadDialogBinding.bind(progressView);

      id = R.id.tv_title;
      // If progress_view binds but tv_title is missing, the nested binding just built is discarded
      // along with the error.
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentVocabularyBinding((ConstraintLayout) rootView, btnAdd, chipGroup,
          etVocabulary, imgClose, binding_progressView, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
