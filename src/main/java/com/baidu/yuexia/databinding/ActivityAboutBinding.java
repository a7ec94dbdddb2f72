/*
 * bind looks up the four text views under the root and builds the binding in one step, so an
 * instance exists only when all four are present.
 */
package com.baidu.yuexia.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.yuexia.R;

/**
 * Binding for activity_about: the four legal document entries, looked up under the given root.
 */
public final class ActivityAboutBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    /**
     * Public and final, so callers read the views straight from the fields.
     */
    @NonNull
    public final TextView agreementTv;
    @NonNull
    public final TextView privacyTv;
    @NonNull
    public final TextView collectTv;
    @NonNull
    public final TextView shareTv;

    private ActivityAboutBinding(@NonNull View rootView, @NonNull TextView agreementTv,
            @NonNull TextView privacyTv, @NonNull TextView collectTv, @NonNull TextView shareTv) {
        this.rootView = rootView;
        this.agreementTv = agreementTv;
        this.privacyTv = privacyTv;
        this.collectTv = collectTv;
        this.shareTv = shareTv;
    }

    @Override
    @NonNull
    public View getRoot() {
        // The same root view passed to bind.
        return rootView;
    }

    @NonNull
    public static ActivityAboutBinding bind(@NonNull View rootView) {
        // Views are looked up in argument order, and the first missing one throws.
        return new ActivityAboutBinding(rootView,
                find(rootView, R.id.agreementTv, "agreementTv"),
                find(rootView, R.id.privacyTv, "privacyTv"),
                find(rootView, R.id.collectTv, "collectTv"),
                find(rootView, R.id.shareTv, "shareTv"));
    }

    /**
     * ViewBindings.findChildViewById searches the root's children and their descendants, not the
     * root itself; a miss becomes a NullPointerException naming the view.
     */
    private static TextView find(View rootView, int id, String name) {
        TextView view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + name);
        }
        return view;
    }
}
