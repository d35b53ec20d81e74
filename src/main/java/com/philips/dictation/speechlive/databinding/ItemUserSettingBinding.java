/*
 * Holds typed references to the twelve named views of the item_user_setting layout, whose root
 * must be a ConstraintLayout. Both inflate overloads build the layout from XML and hand the new
 * root to bind. bind looks up each child by id in a fixed order and returns a binding with every
 * reference filled, or throws naming the first id it could not find. Once built, a binding keeps
 * no other state and only hands out the views it was given.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

/**
 * This class provides access to the screen view.
 */
public final class ItemUserSettingBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed only through getRoot so callers can place it in the
   * view hierarchy.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public view fields are final and set only by the constructor, and bind passes each one
   * only after a null check, so callers can use them without checking for null.
   */
  @NonNull
  public final AppCompatTextView AccountAdminBadge;

  @NonNull
  public final AppCompatTextView AuthorBadge;

  @NonNull
  public final AppCompatTextView OfficeManagerBadge;

  @NonNull
  public final AppCompatTextView TranscriptionistBadge;

  @NonNull
  public final ConstraintLayout badgeRoot1;

  @NonNull
  public final ConstraintLayout badgeRoot2;

  @NonNull
  public final ConstraintLayout clUserProfile;

  @NonNull
  public final ImageView ivUserProfile;

  @NonNull
  public final AppCompatTextView tvEmail;

  @NonNull
  public final AppCompatTextView tvFullName;

  @NonNull
  public final AppCompatTextView tvUserId;

  @NonNull
  public final TextView tvUserInitials;

  /**
   * Private so that bind is the only way in, which means every argument has already been found
   * under rootView.
   */
  private ItemUserSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView AccountAdminBadge, @NonNull AppCompatTextView AuthorBadge,
      @NonNull AppCompatTextView OfficeManagerBadge,
      @NonNull AppCompatTextView TranscriptionistBadge, @NonNull ConstraintLayout badgeRoot1,
      @NonNull ConstraintLayout badgeRoot2, @NonNull ConstraintLayout clUserProfile,
      @NonNull ImageView ivUserProfile, @NonNull AppCompatTextView tvEmail,
      @NonNull AppCompatTextView tvFullName, @NonNull AppCompatTextView tvUserId,
      @NonNull TextView tvUserInitials) {
    this.rootView = rootView;
    this.AccountAdminBadge = AccountAdminBadge;
    this.AuthorBadge = AuthorBadge;
    this.OfficeManagerBadge = OfficeManagerBadge;
    this.TranscriptionistBadge = TranscriptionistBadge;
    this.badgeRoot1 = badgeRoot1;
    this.badgeRoot2 = badgeRoot2;
    this.clUserProfile = clUserProfile;
    this.ivUserProfile = ivUserProfile;
    this.tvEmail = tvEmail;
    this.tvFullName = tvFullName;
    this.tvUserId = tvUserId;
    this.tvUserInitials = tvUserInitials;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, matching the cast done in bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attach, so the root gets no layout params from a
   * container.
   */
  @NonNull
  public static ItemUserSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static ItemUserSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the returned View is the layout's
    // own root rather than parent; parent still supplies its layout params.
    View root = inflater.inflate(R.layout.item_user_setting, parent, false);
    if (attachToParent) {
      // Attaching here, after inflation, lets bind receive the layout root in both branches.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view already holding this layout, such as a root inflated elsewhere.
   */
  @NonNull
  public static ItemUserSettingBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the error names the first missing view.
    int id;
    // A labeled block: each break leaves it with id still holding the id that failed and skips the
    // return, so control falls to the throw below.
    missingId: {
      id = R.id.AccountAdminBadge;
      AppCompatTextView AccountAdminBadge = ViewBindings.findChildViewById(rootView, id);
      if (AccountAdminBadge == null) {
        break missingId;
      }

      id = R.id.AuthorBadge;
      AppCompatTextView AuthorBadge = ViewBindings.findChildViewById(rootView, id);
      if (AuthorBadge == null) {
        break missingId;
      }

      id = R.id.OfficeManagerBadge;
      AppCompatTextView OfficeManagerBadge = ViewBindings.findChildViewById(rootView, id);
      if (OfficeManagerBadge == null) {
        break missingId;
      }

      id = R.id.TranscriptionistBadge;
      AppCompatTextView TranscriptionistBadge = ViewBindings.findChildViewById(rootView, id);
      if (TranscriptionistBadge == null) {
        break missingId;
      }

      id = R.id.badgeRoot1;
      ConstraintLayout badgeRoot1 = ViewBindings.findChildViewById(rootView, id);
      if (badgeRoot1 == null) {
        break missingId;
      }

      id = R.id.badgeRoot2;
      ConstraintLayout badgeRoot2 = ViewBindings.findChildViewById(rootView, id);
      if (badgeRoot2 == null) {
        break missingId;
      }

      id = R.id.clUserProfile;
      ConstraintLayout clUserProfile = ViewBindings.findChildViewById(rootView, id);
      if (clUserProfile == null) {
        break missingId;
      }

      id = R.id.ivUserProfile;
      ImageView ivUserProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivUserProfile == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      AppCompatTextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvFullName;
      AppCompatTextView tvFullName = ViewBindings.findChildViewById(rootView, id);
      if (tvFullName == null) {
        break missingId;
      }

      id = R.id.tvUserId;
      AppCompatTextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = R.id.tvUserInitials;
      TextView tvUserInitials = ViewBindings.findChildViewById(rootView, id);
      if (tvUserInitials == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ItemUserSettingBinding((ConstraintLayout) rootView, AccountAdminBadge, AuthorBadge,
          OfficeManagerBadge, TranscriptionistBadge, badgeRoot1, badgeRoot2, clUserProfile,
          ivUserProfile, tvEmail, tvFullName, tvUserId, tvUserInitials);
    }
    // getResourceName turns the failed id into its full resource name; a layout lacking tvEmail,
    // for example, gives the message "Missing required view with ID: <package>:id/tvEmail".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
