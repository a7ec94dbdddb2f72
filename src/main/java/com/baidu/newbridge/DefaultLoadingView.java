/*
 * Builds a loading page in code: a spinner or a rotating image above one text line, or a caller's
 * view in their place. init creates the views and sets the text color once. Each show sets that
 * color again from the new params, makes the page visible and starts the image rotation.
 * setLoadingView, also reached through applyConfig, chooses between the custom view, the image and
 * the spinner, and hide stops the rotation.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.yuexia.R;

import java.util.Map;

/**
 * 默认加载视图：居中的进度圈(或旋转的loading图)和"加载中"文字。参数 loading_type 为 black 时用浅色文字
 */
public class DefaultLoadingView extends BaseLoadingView {

    private FrameLayout rootView;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private ImageView loadingImage;
    private TextView loadingText;
    /**
     * Set by setLoadingView; while non-null the built-in content is GONE.
     */
    private View customView;

    @Override
    public void init(Context context, Map<String, Object> params) {
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 吃掉点击，避免加载中点到下面的内容
        rootView.setClickable(true);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int size = context.getResources().getDimensionPixelSize(R.dimen.page_loading_icon_size);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The spinner and the image share one size; after setLoadingView only one of them is
        // visible.
        contentLayout.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        loadingImage = new ImageView(context);
        loadingImage.setVisibility(View.GONE);
        contentLayout.addView(loadingImage, new LinearLayout.LayoutParams(size, size));
        loadingText = new TextView(context);
        loadingText.setText(R.string.page_loading_text);
        loadingText.setTextSize(13);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.page_loading_text_margin);
        contentLayout.addView(loadingText, textParams);
        // Also called here so the text color is right before the first show.
        applyStyle(params);
        rootView.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void applyConfig(PageLoadingConfig config) {
        // A config without a loading image leaves the current indicator as it is instead of
        // resetting to the spinner.
        if (config != null && config.loadingImgRes != 0) {
            setLoadingView(null, config.loadingImgRes);
        }
    }

    @Override
    public void setLoadingView(View view, int imageRes) {
        // Any old custom view is removed first, so passing a null view restores the built-in
        // content.
        if (customView != null) {
            rootView.removeView(customView);
            customView = null;
        }
        if (view != null) {
            customView = view;
            contentLayout.setVisibility(View.GONE);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The custom view is centered at its own size rather than filling the page.
            rootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        // A non-zero image replaces the spinner; 0 brings the spinner back.
        if (imageRes != 0) {
            loadingImage.setImageResource(imageRes);
            loadingImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            loadingImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show(int type, Map<String, Object> params) {
        applyStyle(params);
        rootView.setVisibility(View.VISIBLE);
        // Runs after the page is made visible, and rotates only when the image, not the spinner,
        // is the visible indicator.
        setAnimationRunning(true);
    }

    @Override
    public void hide() {
        super.hide();
        // Stops the image rotation after the base hide runs.
        setAnimationRunning(false);
    }

    /**
     * loading图转动或停止；进度圈随显示自行转动
     */
    public void setAnimationRunning(boolean running) {
        if (running && loadingImage.getVisibility() == View.VISIBLE) {
            // An attached animation is left running, so repeated show calls do not restart the
            // spin.
            if (loadingImage.getAnimation() == null) {
                // A pivot at half the width and height spins the image about its center, one turn
                // per 1000 ms, forever, at constant speed.
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                loadingImage.startAnimation(rotate);
            }
        } else {
            // Covers both stopping and the case where the image is hidden, so switching to the
            // spinner never leaves the image rotating.
            loadingImage.clearAnimation();
        }
    }

    private void applyStyle(Map<String, Object> params) {
        boolean black = params != null && "black".equals(params.get("loading_type"));
        loadingText.setTextColor(rootView.getResources().getColor(
                black ? R.color.page_loading_text_light : R.color.page_loading_text_gray));
    }
}
