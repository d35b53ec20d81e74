/*
 * Inflates the item_typist_selection layout, or wraps an existing view of it, and holds typed
 * references to seven child views beneath its root ConstraintLayout. Every path to an instance
 * runs through bind: the inflate overloads build the view tree and forward its root, and bind
 * looks up each child by id in a fixed order. The first lookup that returns null stops the search
 * and leads to a NullPointerException naming that id. Only when all seven are found is the private
 * constructor called, so no field of a returned holder is null.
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

public final class ItemTypistSelectionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A nested ConstraintLayout inside the root, distinct from rootView.
     */
    @NonNull
    public final ConstraintLayout clRole;

    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatImageView ivCheckmark;

    @NonNull
    public final AppCompatImageView ivRole;

    @NonNull
    public final AppCompatTextView tvDescription;

    @NonNull
    public final AppCompatTextView tvOption;

    @NonNull
    public final TextView tvUserInitials;

    /**
     * Its arguments come straight from bind's successful lookups, so each is non-null.
     */
    private ItemTypistSelectionBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clRole, @NonNull View divider,
            @NonNull AppCompatImageView ivCheckmark, @NonNull AppCompatImageView ivRole,
            @NonNull AppCompatTextView tvDescription, @NonNull AppCompatTextView tvOption,
            @NonNull TextView tvUserInitials) {
        this.rootView = rootView;
        this.clRole = clRole;
        this.divider = divider;
        this.ivCheckmark = ivCheckmark;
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
    public static ItemTypistSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached root that got no parent LayoutParams, since the parent is null.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTypistSelectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_typist_selection, parent, false);
        if (attachToParent) {
            // If attachToParent is true and parent is null, this throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTypistSelectionBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported by name.
        int id;
        // For example, if clRole, divider and iv_checkmark are found but iv_role is missing, id is
        // R.id.iv_role at the break. tvDescription, tvOption and tvUserInitials are then never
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

            id = R.id.iv_checkmark;
            AppCompatImageView ivCheckmark = ViewBindings.findChildViewById(rootView, id);
            if (ivCheckmark == null) {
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

            // A root that is not a ConstraintLayout throws a ClassCastException here, even though
            // all seven children were found.
            return new ItemTypistSelectionBinding((ConstraintLayout) rootView, clRole, divider,
                    ivCheckmark, ivRole, tvDescription, tvOption, tvUserInitials);
        }
        // getResourceName maps the failing int id back to its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
