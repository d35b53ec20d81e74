/*
 * Inflates the item_send_typist_selection layout, or wraps an existing view of it, and holds typed
 * references to six child views beneath its root ConstraintLayout. inflate produces the root view
 * and always passes it through bind. bind searches for each child by id in a fixed order, stops at
 * the first one not found and throws a NullPointerException naming it. Only when every lookup
 * succeeds does bind call the private constructor, so the returned holder has no null fields.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.philips.dictation.speechlive.R;

public final class ItemSendTypistSelectionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A nested ConstraintLayout found by id, separate from rootView, which is the layout's own
     * root.
     */
    @NonNull
    public final ConstraintLayout clRole;

    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatImageView ivRole;

    @NonNull
    public final AppCompatTextView tvDescription;

    @NonNull
    public final AppCompatTextView tvOption;

    /**
     * Stored as a plain TextView, unlike the AppCompatTextView fields.
     */
    @NonNull
    public final TextView tvUserInitials;

    private ItemSendTypistSelectionBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clRole, @NonNull View divider, @NonNull AppCompatImageView ivRole,
            @NonNull AppCompatTextView tvDescription, @NonNull AppCompatTextView tvOption,
            @NonNull TextView tvUserInitials) {
        this.rootView = rootView;
        this.clRole = clRole;
        this.divider = divider;
        this.ivRole = ivRole;
        this.tvDescription = tvDescription;
        this.tvOption = tvOption;
        this.tvUserInitials = tvUserInitials;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSendTypistSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as passing a null parent and false: nothing is attached and no parent LayoutParams
        // are applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSendTypistSelectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. When attachToParent is set, the root is added below
        // with addView, and a null parent then throws.
        View root = inflater.inflate(R.layout.item_send_typist_selection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSendTypistSelectionBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported by name.
        int id;
        // If clRole and divider are found but iv_role is missing, the break leaves id at
        // R.id.iv_role. The message then names iv_role, and tvDescription onward are never
        // searched.
        missingId: {
            id = R.id.clRole;
            ConstraintLayout clRole = ViewBindings.findChildViewById(rootView, id);
            if (clRole == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.iv_role;
            AppCompatImageView ivRole = ViewBindings.findChildViewById(rootView, id);
            if (ivRole == null) {
                break missingId;
            }

            id = R.id.tvDescription;
            AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvDescription == null) {
                break missingId;
            }

            id = R.id.tvOption;
            AppCompatTextView tvOption = ViewBindings.findChildViewById(rootView, id);
            if (tvOption == null) {
                break missingId;
            }

            id = R.id.tvUserInitials;
            TextView tvUserInitials = ViewBindings.findChildViewById(rootView, id);
            if (tvUserInitials == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a ConstraintLayout; if bind is given any other
            // view, it throws a ClassCastException here.
            return new ItemSendTypistSelectionBinding((ConstraintLayout) rootView, clRole, divider, ivRole,
                    tvDescription, tvOption, tvUserInitials);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
