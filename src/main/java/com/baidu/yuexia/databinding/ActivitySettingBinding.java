/*
 * bind finds twelve views under the given root and stores them in final fields, throwing at the
 * first missing id, so a binding always holds every row. Rows are typed as plain View, while the
 * three switches and the update icon are cast to their own types.
 */
package com.baidu.yuexia.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.crm.customui.SwitchButton;
import com.baidu.yuexia.R;

/**
 * Binding for activity_setting: the rows and switches of the settings screen, looked up under the
 * given root.
 */
public final class ActivitySettingBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    /**
     * Rows held as View accept any view type in the layout.
     */
    @NonNull
    public final View notificationLayout;
    /**
     * Typed SwitchButton, so callers use the switch's own methods without casting.
     */
    @NonNull
    public final SwitchButton autoVoiceSW;
    @NonNull
    public final SwitchButton recommendSW;
    @NonNull
    public final SwitchButton activeSW;
    @NonNull
    public final View updateLayout;
    /**
     * ImageView typed, unlike the row views around it.
     */
    @NonNull
    public final ImageView updateIv;
    @NonNull
    public final View teenModeLayout;
    @NonNull
    public final View feedbackLayout;
    @NonNull
    public final View reportLayout;
    @NonNull
    public final View aboutLayout;
    @NonNull
    public final View accountLayout;
    @NonNull
    public final View logoutLayout;

    /**
     * Private: instances come only from bind.
     */
    private ActivitySettingBinding(@NonNull View rootView, @NonNull View notificationLayout,
            @NonNull SwitchButton autoVoiceSW, @NonNull SwitchButton recommendSW,
            @NonNull SwitchButton activeSW, @NonNull View updateLayout, @NonNull ImageView updateIv,
            @NonNull View teenModeLayout, @NonNull View feedbackLayout, @NonNull View reportLayout,
            @NonNull View aboutLayout, @NonNull View accountLayout, @NonNull View logoutLayout) {
        this.rootView = rootView;
        this.notificationLayout = notificationLayout;
        this.autoVoiceSW = autoVoiceSW;
        this.recommendSW = recommendSW;
        this.activeSW = activeSW;
        this.updateLayout = updateLayout;
        this.updateIv = updateIv;
        this.teenModeLayout = teenModeLayout;
        this.feedbackLayout = feedbackLayout;
        this.reportLayout = reportLayout;
        this.aboutLayout = aboutLayout;
        this.accountLayout = accountLayout;
        this.logoutLayout = logoutLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the root exactly as passed to bind.
        return rootView;
    }

    @NonNull
    public static ActivitySettingBinding bind(@NonNull View rootView) {
        // Lookups run in argument order; a view found under an id but of another type fails its
        // cast with a ClassCastException instead of the NullPointerException from find.
        return new ActivitySettingBinding(rootView,
                find(rootView, R.id.notificationLayout, "notificationLayout"),
                (SwitchButton) find(rootView, R.id.autoVoiceSW, "autoVoiceSW"),
                (SwitchButton) find(rootView, R.id.recommendSW, "recommendSW"),
                (SwitchButton) find(rootView, R.id.activeSW, "activeSW"),
                find(rootView, R.id.updateLayout, "updateLayout"),
                (ImageView) find(rootView, R.id.updateIv, "updateIv"),
                find(rootView, R.id.teenModeLayout, "teenModeLayout"),
                find(rootView, R.id.feedbackLayout, "feedbackLayout"),
                find(rootView, R.id.reportLayout, "reportLayout"),
                find(rootView, R.id.aboutLayout, "aboutLayout"),
                find(rootView, R.id.accountLayout, "accountLayout"),
                find(rootView, R.id.logoutLayout, "logoutLayout"));
    }

    private static View find(View rootView, int id, String name) {
        // findChildViewById searches below the root, not the root itself, and returns null when
        // nothing matches.
        View view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            // The message names the field, which tells which id the layout lacks.
            throw new NullPointerException("Missing required view with ID: " + name);
        }
        return view;
    }
}
