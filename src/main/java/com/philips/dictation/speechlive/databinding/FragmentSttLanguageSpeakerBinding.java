/*
 * Collects the eight views of fragment_stt_language_speaker under a ConstraintLayout root: two
 * buttons, an image, two TextInputLayouts, an autocomplete field and two text views. Inflation
 * always goes through bind, which resolves them by id in alphabetical field order, assigns each
 * generic lookup result to its declared type, and builds the binding only when all eight are
 * found. Any absent view stops the lookups at once and raises NullPointerException with that
 * view's resource name, so later views are never looked up.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import com.philips.dictation.speechlive.R;

/**
 * Binds fragment_stt_language_speaker: the chosen language and number of speakers (each in a field
 * that opens its selector), the speaker row's icon and description, and the cancel and confirm
 * buttons.
 */
public final class FragmentSttLanguageSpeakerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnOk;

  @NonNull
  public final ImageView ivSpeaker;

  @NonNull
  public final TextInputLayout layoutLanguage;

  @NonNull
  public final TextInputLayout layoutSpeaker;

  @NonNull
  public final MaterialAutoCompleteTextView tvLanguage;

  @NonNull
  public final TextView tvSpeaker;

  @NonNull
  public final TextView tvSpeakerDescription;

  private FragmentSttLanguageSpeakerBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnOk, @NonNull ImageView ivSpeaker, @NonNull TextInputLayout layoutLanguage, @NonNull TextInputLayout layoutSpeaker, @NonNull MaterialAutoCompleteTextView tvLanguage, @NonNull TextView tvSpeaker, @NonNull TextView tvSpeakerDescription) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.ivSpeaker = ivSpeaker;
    this.layoutLanguage = layoutLanguage;
    this.layoutSpeaker = layoutSpeaker;
    this.tvLanguage = tvLanguage;
    this.tvSpeaker = tvSpeaker;
    this.tvSpeakerDescription = tvSpeakerDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSttLanguageSpeakerBinding inflate(@NonNull LayoutInflater inflater) {
    // A parent-less inflate: no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSttLanguageSpeakerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, so bind gets the layout root. Attaching is done by
    // hand and throws NullPointerException when attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.fragment_stt_language_speaker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSttLanguageSpeakerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Example: if everything through layoutSpeaker exists but tvLanguage and tvSpeakerDescription
    // are absent, the break comes with id equal to R.id.tvLanguage, and tvSpeakerDescription is
    // never checked.
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      MaterialButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.ivSpeaker;
      ImageView ivSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeaker == null) {
        break missingId;
      }

      id = R.id.layoutLanguage;
      TextInputLayout layoutLanguage = ViewBindings.findChildViewById(rootView, id);
      if (layoutLanguage == null) {
        break missingId;
      }

      id = R.id.layoutSpeaker;
      TextInputLayout layoutSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpeaker == null) {
        break missingId;
      }

      id = R.id.tvLanguage;
      // The lookup's generic result is cast to MaterialAutoCompleteTextView on assignment. A view
      // with this id of another type therefore throws ClassCastException instead of breaking out.
      MaterialAutoCompleteTextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tvSpeaker;
      TextView tvSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeaker == null) {
        break missingId;
      }

      id = R.id.tvSpeakerDescription;
      TextView tvSpeakerDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeakerDescription == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout and fails with ClassCastException if it is anything
      // else.
      return new FragmentSttLanguageSpeakerBinding((ConstraintLayout) rootView, btnCancel, btnOk, ivSpeaker, layoutLanguage, layoutSpeaker, tvLanguage, tvSpeaker, tvSpeakerDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
