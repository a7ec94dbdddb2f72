/*
 * Builds an error page in code and fills it from a parameter map on each show call. init creates
 * the views and sends taps on the retry button and the whole page to onErrorClick, which forwards
 * them to the listener from setOnErrorClickListener. Every show first removes the custom view left
 * by the previous call, so a custom view lasts only until the next show. Values in the config and
 * the map choose the icon, message, button text and button visibility, and each falls back to a
 * resource default.
 */
package com.baidu.newbridge;

import android.content.Context;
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
 * 默认错误视图：图标、错误信息和"重新加载"按钮；模式为 view 时显示调用方给的自定义视图
 */
public class DefaultErrorView extends BaseErrorView {

    private FrameLayout rootView;
    private LinearLayout contentLayout;
    private ImageView iconView;
    private TextView messageView;
    private TextView retryView;
    /**
     * View added by the last show in "view" mode; null otherwise.
     */
    private View customView;
    private int configImageRes;
    /**
     * May stay null; taps are then ignored.
     */
    private View.OnClickListener errorClickListener;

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
        iconView = new ImageView(context);
        contentLayout.addView(iconView, new LinearLayout.LayoutParams(imageSize, imageSize));
        messageView = new TextView(context);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = margin;
        contentLayout.addView(messageView, messageParams);
        retryView = new TextView(context);
        retryView.setTextSize(14);
        retryView.setGravity(Gravity.CENTER);
        retryView.setBackgroundResource(R.drawable.bg_page_loading_btn);
        retryView.setTextColor(context.getResources().getColor(R.color.page_loading_btn_text));
        int padH = context.getResources().getDimensionPixelSize(R.dimen.page_loading_btn_padding_h);
        int padV = context.getResources().getDimensionPixelSize(R.dimen.page_loading_btn_padding_v);
        retryView.setPadding(padH, padV, padH, padV);
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        retryParams.topMargin = margin * 2;
        contentLayout.addView(retryView, retryParams);
        // 按钮和整页都可以点击重试
        retryView.setOnClickListener(this::onErrorClick);
        rootView.setOnClickListener(this::onErrorClick);
        // Hidden until show is called.
        rootView.setVisibility(View.GONE);
    }

    /**
     * Reads the listener at tap time, so one set after init still takes effect; the listener
     * receives either retryView or rootView.
     */
    private void onErrorClick(View view) {
        if (errorClickListener != null) {
            errorClickListener.onClick(view);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void applyConfig(PageLoadingConfig config) {
        // A null config or a 0 resource resets the config icon, so show falls back to the built-in
        // error icon.
        configImageRes = config != null ? config.errorImgRes : 0;
    }

    @Override
    public void setOnErrorClickListener(View.OnClickListener listener) {
        this.errorClickListener = listener;
    }

    @Override
    public void show(int type, String mode, Map<String, Object> params) {
        rootView.setVisibility(View.VISIBLE);
        // Clearing the last custom view first lets a later show in another mode get the built-in
        // content back.
        if (customView != null) {
            rootView.removeView(customView);
            customView = null;
        }
        // In "view" mode a View under KEY_CUSTOMER_VIEW_P replaces the content; if the value is
        // absent or not a View, the built-in content is shown instead.
        if ("view".equals(mode)) {
            Object view = params == null ? null : params.get("KEY_CUSTOMER_VIEW_P");
            if (view instanceof View) {
                customView = (View) view;
                // A view can have only one parent, so it is detached from any previous one before
                // being added.
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                contentLayout.setVisibility(View.GONE);
                rootView.addView(customView);
                return;
            }
        }
        contentLayout.setVisibility(View.VISIBLE);
        // Only loading_type "black" gives the message the light color; anything else keeps gray.
        boolean black = params != null && "black".equals(params.get("loading_type"));
        messageView.setTextColor(rootView.getResources().getColor(
                black ? R.color.page_loading_text_light : R.color.page_loading_text_gray));

        // An empty or absent message array falls back to the default error string. For example,
        // {"", "Network error"} shows just "Network error".
        String message = joinMessages(params == null ? null : params.get("KEY_MESSAGE_ARRAY_P"));
        messageView.setText(TextUtils.isEmpty(message)
                ? rootView.getResources().getString(R.string.page_loading_error_msg) : message);

        Object imageRes = params == null ? null : params.get("KEY_IMG_RES_P");
        // Only an Integer counts. Any other value or 0 falls through to the config icon, and then
        // to the built-in one.
        int image = imageRes instanceof Integer ? (Integer) imageRes : 0;
        if (image == 0) {
            image = configImageRes != 0 ? configImageRes : R.drawable.icon_page_loading_error;
        }
        iconView.setImageResource(image);

        Object showBtn = params == null ? null : params.get("KEY_SHOW_FLUSH_BTN_P");
        // Only an explicit Boolean.FALSE hides the button; an absent key or any other value keeps
        // it visible.
        retryView.setVisibility(Boolean.FALSE.equals(showBtn) ? View.GONE : View.VISIBLE);
        Object btnText = params == null ? null : params.get("KEY_FLUSH_BTN_P");
        // Non-String or empty text uses the default retry string.
        retryView.setText(btnText instanceof String && !TextUtils.isEmpty((String) btnText)
                ? (String) btnText : rootView.getResources().getString(R.string.page_loading_retry));
    }

    /**
     * 多条错误信息按行显示
     */
    private String joinMessages(Object messages) {
        // Anything but a String[], null included, yields null, which show treats like an empty
        // message.
        if (!(messages instanceof String[])) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String msg : (String[]) messages) {
            // Null and empty entries are skipped without adding a line break, so {"a", null, "b"}
            // becomes "a\nb".
            if (TextUtils.isEmpty(msg)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(msg);
        }
        // Returns an empty string when every entry was empty, and show then uses the default
        // message.
        return builder.toString();
    }
}
