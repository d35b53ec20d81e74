/*
 * Inflates the item_setting_logout layout, or wraps an existing view of it, and holds its root
 * ConstraintLayout and a single MaterialButton. Both inflate overloads pass the root to bind. bind
 * returns a holder only if btn_logout is found and otherwise throws a NullPointerException naming
 * that id.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.philips.dictation.speechlive.R;

public final class ItemSettingLogoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton btnLogout;

    private ItemSettingLogoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton btnLogout) {
        this.rootView = rootView;
        this.btnLogout = btnLogout;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSettingLogoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSettingLogoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if any, only shapes the root's LayoutParams. With attachToParent true the
        // root is added to it below, and a null parent then throws.
        View root = inflater.inflate(R.layout.item_setting_logout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSettingLogoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btn_logout;
            MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
            if (btnLogout == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this cast throws a
            // ClassCastException.
            return new ItemSettingLogoutBinding((ConstraintLayout) rootView, btnLogout);
        }
        // With only one lookup, id can only be R.id.btn_logout here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
