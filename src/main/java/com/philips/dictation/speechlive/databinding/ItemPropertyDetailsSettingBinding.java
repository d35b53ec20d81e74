/*
 * Inflates the item_property_details_setting layout, or wraps an existing view of it, and keeps
 * typed references to its root ConstraintLayout and four child views. Both inflate overloads end
 * in bind, which finds every child by id and builds the holder only when all are present;
 * otherwise it throws a NullPointerException that names the first missing id. The private
 * constructor makes bind the only way to get an instance, so each field is set and non-null.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class ItemPropertyDetailsSettingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatImageView ivCheckmark;

    @NonNull
    public final AppCompatImageView ivDelete;

    @NonNull
    public final AppCompatTextView tvPropertySettingTitle;

    private ItemPropertyDetailsSettingBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
            @NonNull AppCompatImageView ivCheckmark, @NonNull AppCompatImageView ivDelete,
            @NonNull AppCompatTextView tvPropertySettingTitle) {
        this.rootView = rootView;
        this.divider = divider;
        this.ivCheckmark = ivCheckmark;
        this.ivDelete = ivDelete;
        this.tvPropertySettingTitle = tvPropertySettingTitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPropertyDetailsSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no parent LayoutParams and comes back detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPropertyDetailsSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A given parent only supplies LayoutParams for the root; attaching happens below, so bind
        // receives the same root either way.
        View root = inflater.inflate(R.layout.item_property_details_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPropertyDetailsSettingBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported by name.
        int id;
        // If divider is found but iv_checkmark is not, id still holds R.id.iv_checkmark when the
        // block is left, so that name is reported and the later ids are never looked up.
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.iv_checkmark;
            AppCompatImageView ivCheckmark = ViewBindings.findChildViewById(rootView, id);
            if (ivCheckmark == null) {
                break missingId;
            }

            id = R.id.ivDelete;
            AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
            if (ivDelete == null) {
                break missingId;
            }

            id = R.id.tvPropertySettingTitle;
            AppCompatTextView tvPropertySettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertySettingTitle == null) {
                break missingId;
            }

            return new ItemPropertyDetailsSettingBinding((ConstraintLayout) rootView, divider, ivCheckmark,
                    ivDelete, tvPropertySettingTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
