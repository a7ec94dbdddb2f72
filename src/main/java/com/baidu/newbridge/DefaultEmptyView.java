/*
 * Builds an empty-state page in code and fills it on each show call. init must run first, because
 * it creates every view the other methods touch. applyConfig and setExtraParams only store image
 * choices, and show applies them later: the setExtraParams image wins, then the config image, then
 * a built-in drawable. A view passed to setCustomView replaces the built-in content until
 * setCustomView(null) brings that content back.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.yuexia.R;

import java.util.Map;

/**
 * 默认空页面：图片、两行提示(黑字、灰字)和可选按钮；设置了自定义视图时只显示自定义视图
 */
public class DefaultEmptyView extends BaseEmptyView {

    /**
     * Full-size frame returned by getView; it stays GONE after init until show makes it visible.
     */
    private FrameLayout rootView;
    private LinearLayout contentLayout;
    private ImageView imageView;
    private TextView blackMsgView;
    private TextView grayMsgView;
    private TextView buttonView;
    /**
     * Non-null while a caller's view replaces the built-in content; show then skips all text and
     * image updates.
     */
    private View customView;
    /**
     * Image set by setExtraParams; 0 means unset, and show then falls back to configImageRes.
     */
    private int imageRes;
    private int configImageRes;

    @Override
    public void init(Context context, Map<String, Object> params) {
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int imageSize = context.getResources().getDimensionPixelSize(R.dimen.page_loading_image_size);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.page_loading_text_margin);
        imageView = new ImageView(context);
        contentLayout.addView(imageView, new LinearLayout.LayoutParams(imageSize, imageSize));
        blackMsgView = new TextView(context);
        blackMsgView.setTextSize(15);
        blackMsgView.setTypeface(Typeface.DEFAULT_BOLD);
        blackMsgView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams blackParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        blackParams.topMargin = margin;
        contentLayout.addView(blackMsgView, blackParams);
        grayMsgView = new TextView(context);
        grayMsgView.setTextSize(13);
        grayMsgView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams grayParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        grayParams.topMargin = margin;
        contentLayout.addView(grayMsgView, grayParams);
        buttonView = new TextView(context);
        buttonView.setTextSize(14);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setBackgroundResource(R.drawable.bg_page_loading_btn);
        buttonView.setTextColor(context.getResources().getColor(R.color.page_loading_btn_text));
        int padH = context.getResources().getDimensionPixelSize(R.dimen.page_loading_btn_padding_h);
        int padV = context.getResources().getDimensionPixelSize(R.dimen.page_loading_btn_padding_v);
        buttonView.setPadding(padH, padV, padH, padV);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Twice the text margin: with a 12px margin the button sits 24px below the gray line.
        buttonParams.topMargin = margin * 2;
        contentLayout.addView(buttonView, buttonParams);
        rootView.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void applyConfig(PageLoadingConfig config) {
        // A null config or a 0 resource resets the config image to 0, so show uses the built-in
        // drawable unless setExtraParams gave one.
        configImageRes = config != null ? config.emptyImgRes : 0;
    }

    @Override
    public void setExtraParams(int imageRes, int width, int height) {
        this.imageRes = imageRes;
        // 宽高都大于0时才改变图片大小
        if (width > 0 && height > 0) {
            // Reuses the LinearLayout params made in init, so the type is kept; init must have run
            // or imageView is null.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void setCustomView(View view) {
        // The previous custom view is detached first, so rootView never holds more than one custom
        // view.
        if (customView != null) {
            rootView.removeView(customView);
        }
        customView = view;
        if (view != null) {
            // A view can have only one parent, and adding an attached view throws
            // IllegalStateException, so it is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            rootView.addView(view);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonView.setOnClickListener(listener);
    }

    @Override
    public void show(int type, String mode, Map<String, Object> params) {
        // Visibility is set before the custom-view check, so a custom view is shown too.
        rootView.setVisibility(View.VISIBLE);
        if (customView != null) {
            return;
        }
        // Only loading_type "black" switches both lines to the light color; null params or any
        // other value keep the dark and gray colors.
        boolean black = params != null && "black".equals(params.get("loading_type"));
        blackMsgView.setTextColor(rootView.getResources().getColor(
                black ? R.color.page_loading_text_light : R.color.page_loading_text_dark));
        grayMsgView.setTextColor(rootView.getResources().getColor(
                black ? R.color.page_loading_text_light : R.color.page_loading_text_gray));
        // With imageRes 0 and a config image set, the config image is used; with both 0, the
        // built-in empty icon is used.
        int image = imageRes != 0 ? imageRes : (configImageRes != 0 ? configImageRes : R.drawable.icon_page_loading_empty);
        imageView.setImageResource(image);
        // Each text key may be absent or not text, and setText then hides that row. With only
        // KEY_MESSAGE_BLACK_P given, the page shows the image and one bold line with no button.
        setText(blackMsgView, params == null ? null : params.get("KEY_MESSAGE_BLACK_P"));
        setText(grayMsgView, params == null ? null : params.get("KEY_MESSAGE_GRAY_P"));
        setText(buttonView, params == null ? null : params.get("KEY_BTN_TEXT_P"));
    }

    /**
     * 文字为空时隐藏该行
     */
    private void setText(TextView view, Object text) {
        // instanceof is false for null, so a null or non-text value hides the view just like an
        // empty string.
        if (text instanceof CharSequence && !TextUtils.isEmpty((CharSequence) text)) {
            view.setText((CharSequence) text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
