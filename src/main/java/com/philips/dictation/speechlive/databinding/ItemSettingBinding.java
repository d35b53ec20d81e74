/*
 * Inflates the item_setting layout, or wraps an existing view of it, and exposes its root
 * ConstraintLayout and six child views as final fields, among them a SwitchMaterial and two plain
 * Views. Callers either inflate, which builds the view tree and passes its root to bind, or call
 * bind directly on a view they already have. bind looks up all six children by id and calls the
 * private constructor only if none is missing. The first absent id instead ends in a
 * NullPointerException that names it.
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

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.philips.dictation.speechlive.R;

public final class ItemSettingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View divider;

    /**
     * Held as a plain View, so only View methods are available without a cast.
     */
    @NonNull
    public final View doNotDisturb;

    @NonNull
    public final AppCompatImageView ivArrow;

    @NonNull
    public final SwitchMaterial switchDisplayOn;

    @NonNull
    public final AppCompatTextView tvOption;

    @NonNull
    public final AppCompatTextView tvSubtitle;

    private ItemSettingBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
            @NonNull View doNotDisturb, @NonNull AppCompatImageView ivArrow,
            @NonNull SwitchMaterial switchDisplayOn, @NonNull AppCompatTextView tvOption,
            @NonNull AppCompatTextView tvSubtitle) {
        this.rootView = rootView;
        this.divider = divider;
        this.doNotDisturb = doNotDisturb;
        this.ivArrow = ivArrow;
        this.switchDisplayOn = switchDisplayOn;
        this.tvOption = tvOption;
        this.tvSubtitle = tvSubtitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, returning a detached root without parent
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent here lets the root's layout_ attributes become LayoutParams for that
        // parent type without attaching the root.
        View root = inflater.inflate(R.layout.item_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSettingBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported by name.
        int id;
        // Lookup order decides what is reported. If doNotDisturb and switchDisplayOn are both
        // missing, id is R.id.doNotDisturb at the break and switchDisplayOn is never searched.
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.doNotDisturb;
            View doNotDisturb = ViewBindings.findChildViewById(rootView, id);
            if (doNotDisturb == null) {
                break missingId;
            }

            id = R.id.ivArrow;
            AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivArrow == null) {
                break missingId;
            }

            id = R.id.switchDisplayOn;
            SwitchMaterial switchDisplayOn = ViewBindings.findChildViewById(rootView, id);
            if (switchDisplayOn == null) {
                break missingId;
            }

            id = R.id.tvOption;
            AppCompatTextView tvOption = ViewBindings.findChildViewById(rootView, id);
            if (tvOption == null) {
                break missingId;
            }

            id = R.id.tvSubtitle;
            AppCompatTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubtitle == null) {
                break missingId;
            }

            return new ItemSettingBinding((ConstraintLayout) rootView, divider, doNotDisturb, ivArrow,
                    switchDisplayOn, tvOption, tvSubtitle);
        }
        // Only reached through a break, so id is the id whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
