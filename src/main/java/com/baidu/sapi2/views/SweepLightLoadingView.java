/*
 * Displays a loading state: a background layer, an icon and a shimmer layer inflated from one
 * layout. The colour and icon follow a light or dark theme, read from DarkModeUtil at construction
 * and replaceable through setDarkMode. Making the view visible or hidden also drives the shimmer
 * layer.
 */
package com.baidu.sapi2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.newbridge.Colors;
import com.baidu.newbridge.Drawables;
import com.baidu.newbridge.Ids;
import com.baidu.newbridge.Layouts;
import com.baidu.sapi2.NoProguard;
import com.baidu.sapi2.utils.DarkModeUtil;
import com.baidu.sapi2.views.loadingview.ShimmerFrameLayout;

/**
 * @description 状态页面，用于展示loading页面
 **/
public class SweepLightLoadingView extends FrameLayout implements NoProguard {

    private View container;

    private ImageView iconView;

    private FrameLayout backgroundLayer;

    private ShimmerFrameLayout shimmerLayer;

    /**
     * Read once at construction; later system theme changes take effect only through setDarkMode.
     */
    private boolean darkMode = false;

    public SweepLightLoadingView(Context context) {
        super(context);
        initViews();
    }

    public SweepLightLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SweepLightLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // its newly added children.
        container = LayoutInflater.from(getContext())
                .inflate(Layouts.sweep_light_loading, this, true);


        backgroundLayer = container.findViewById(Ids.sweep_light_background);
        shimmerLayer = container.findViewById(Ids.sweep_light_shimmer);
        iconView = container.findViewById(Ids.sweep_light_icon);

        darkMode = DarkModeUtil.isDarkMode(getContext());
        updateTheme();
    }

    /**
     * Each layer is themed only if its id was found, so a layout missing one of them still loads.
     */
    private void updateTheme() {
        if (darkMode) {
            if (backgroundLayer != null) {
                backgroundLayer.setBackgroundColor(getResources().getColor(Colors.loading_background_dark));
            }
            if (iconView != null) {
                iconView.setImageDrawable(getResources().getDrawable(Drawables.loading_icon_dark));
            }

        } else {
            if (backgroundLayer != null) {
                backgroundLayer.setBackgroundColor(getResources().getColor(Colors.loading_background_light));
            }
            if (iconView != null) {
                iconView.setImageDrawable(getResources().getDrawable(Drawables.loading_icon_light));
            }
        }
    }

    /**
     * Overrides the detected theme and repaints immediately.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        updateTheme();
    }

    @Override
    public void setVisibility(int visibility) {
        // Calls a(true) on the shimmer layer when becoming visible and b() for both INVISIBLE and
        // GONE.
        if (visibility == View.VISIBLE) {
            if (shimmerLayer != null) {
                shimmerLayer.a(true);
            }
        } else {
            if (shimmerLayer != null) {
                shimmerLayer.b();
            }
        }

        // The parent call comes after the shimmer calls, so they run before the visibility
        // changes.
        super.setVisibility(visibility);
    }
}
