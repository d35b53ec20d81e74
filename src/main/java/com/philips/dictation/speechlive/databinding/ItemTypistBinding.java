/*
 * Inflates the item_typist layout, or wraps an existing view of it, and keeps typed references to
 * its root ConstraintLayout and five child views. The flow always ends in bind: the inflate
 * overloads create the root and pass it on, while callers that already hold a view may call bind
 * themselves. bind searches for each child by id, breaks out at the first one missing and throws a
 * NullPointerException with its resource name. An instance therefore exists only with every field
 * non-null.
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

public final class ItemTypistBinding implements ViewBinding {
    /**
     * Kept private and reached through getRoot, which returns it as a ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatImageView ivArrow;

    @NonNull
    public final AppCompatImageView ivDelete;

    @NonNull
    public final AppCompatTextView tvTypistName;

    @NonNull
    public final AppCompatTextView tvTypistTitle;

    private ItemTypistBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
            @NonNull AppCompatImageView ivArrow, @NonNull AppCompatImageView ivDelete,
            @NonNull AppCompatTextView tvTypistName, @NonNull AppCompatTextView tvTypistTitle) {
        this.rootView = rootView;
        this.divider = divider;
        this.ivArrow = ivArrow;
        this.ivDelete = ivDelete;
        this.tvTypistName = tvTypistName;
        this.tvTypistTitle = tvTypistTitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTypistBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTypistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so the returned view is the layout root. Attaching, when
        // asked for, happens afterwards with addView.
        View root = inflater.inflate(R.layout.item_typist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTypistBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported by name.
        int id;
        // Each lookup overwrites id before searching, so at a break id holds the failing id. If
        // ivDelete is missing, the message names R.id.ivDelete and the two text views are not
        // searched.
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

            id = R.id.ivDelete;
            AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
            if (ivDelete == null) {
                break missingId;
            }

            id = R.id.tvTypistName;
            AppCompatTextView tvTypistName = ViewBindings.findChildViewById(rootView, id);
            if (tvTypistName == null) {
                break missingId;
            }

            id = R.id.tvTypistTitle;
            AppCompatTextView tvTypistTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTypistTitle == null) {
                break missingId;
            }

            // Throws a ClassCastException if rootView is not a ConstraintLayout.
            return new ItemTypistBinding((ConstraintLayout) rootView, divider, ivArrow, ivDelete,
                    tvTypistName, tvTypistTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
