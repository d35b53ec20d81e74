/*
 * Inflates the item_property_setting layout, or wraps an existing view of it, and exposes its root
 * ConstraintLayout plus five child views as final fields. The inflate overloads delegate in turn:
 * the one-argument form calls the three-argument form, which inflates and then hands the root to
 * bind. bind resolves the children one by one and calls the private constructor only after all
 * five lookups succeed, so a holder never carries a null view.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class ItemPropertySettingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatImageView ivArrow;

    @NonNull
    public final ImageView ivPropertyIcon;

    @NonNull
    public final AppCompatTextView tvDefaultValue;

    @NonNull
    public final AppCompatTextView tvPropertySettingTitle;

    /**
     * Only bind calls this, after checking each argument for null.
     */
    private ItemPropertySettingBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
            @NonNull AppCompatImageView ivArrow, @NonNull ImageView ivPropertyIcon,
            @NonNull AppCompatTextView tvDefaultValue, @NonNull AppCompatTextView tvPropertySettingTitle) {
        this.rootView = rootView;
        this.divider = divider;
        this.ivArrow = ivArrow;
        this.ivPropertyIcon = ivPropertyIcon;
        this.tvDefaultValue = tvDefaultValue;
        this.tvPropertySettingTitle = tvPropertySettingTitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPropertySettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true and parent is null, parent.addView throws a NullPointerException
     * before bind runs.
     */
    @NonNull
    public static ItemPropertySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_property_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPropertySettingBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported by name.
        int id;
        // The first null ends the block with break, so only the views before it have been looked
        // up. For example, with tvDefaultValue absent the message names R.id.tvDefaultValue, even
        // if tvPropertySettingTitle is also absent.
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.ivArrow;
            AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivArrow == null) {
                break missingId;
            }

            id = R.id.ivPropertyIcon;
            ImageView ivPropertyIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivPropertyIcon == null) {
                break missingId;
            }

            id = R.id.tvDefaultValue;
            AppCompatTextView tvDefaultValue = ViewBindings.findChildViewById(rootView, id);
            if (tvDefaultValue == null) {
                break missingId;
            }

            id = R.id.tvPropertySettingTitle;
            AppCompatTextView tvPropertySettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertySettingTitle == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails this cast with a ClassCastException,
            // even when all children were found.
            return new ItemPropertySettingBinding((ConstraintLayout) rootView, divider, ivArrow, ivPropertyIcon,
                    tvDefaultValue, tvPropertySettingTitle);
        }
        // getResourceName turns the stored int id back into its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
