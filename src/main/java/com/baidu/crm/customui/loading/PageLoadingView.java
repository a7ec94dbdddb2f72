/*
 * Page-level overlay that switches among a loading, an error and an empty child view, creating
 * each one lazily on first use and adding it to this FrameLayout. Child classes come from the
 * static config by reflection, with the default classes as the fallback. Setters store their
 * values in fields and push them to any child that already exists. The ensure methods replay those
 * stored values when a child is created later, so setters may be called before or after the first
 * show. Each show method makes this view visible, hides the other two children, merges extraParams
 * into the child's arguments and, for error and empty states, notifies pageShowListener.
 */
package com.baidu.crm.customui.loading;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.newbridge.DefaultEmptyView;
import com.baidu.newbridge.DefaultErrorView;
import com.baidu.newbridge.PageLoadingConfig;
import com.baidu.newbridge.DefaultLoadingView;
import com.baidu.newbridge.StringIds;
import com.baidu.newbridge.OnPageShowStateListener;
import com.baidu.newbridge.JsonConverter;
import com.baidu.newbridge.BackgroundIds;
import com.baidu.newbridge.BaseEmptyView;
import com.baidu.newbridge.BaseErrorView;
import com.baidu.newbridge.BaseLoadingView;

import java.util.HashMap;
import java.util.Map;

public class PageLoadingView extends FrameLayout {
    /**
     * Static and shared by every instance. The ensure methods read it when a child is created, and
     * initDefaults copies it into extraParams at construction, so setConfig affects only children
     * and instances created afterwards.
     */
    private static PageLoadingConfig config;
    private BaseEmptyView emptyView;
    /**
     * This and the fields below up to customEmptyView keep setter values so the ensure methods can
     * replay them onto a child created later.
     */
    private View.OnClickListener emptyBtnClickListener;
    private View.OnClickListener emptyClickListener;
    private BaseLoadingView loadingView;
    private BaseErrorView errorView;
    private View.OnClickListener errorClickListener;
    private OnPageShowStateListener pageShowListener;
    private View customLoadingView = null;
    private int emptyImgRes = 0;
    private int loadingImgRes = 0;
    private int emptyImgWidth = 0;
    private int emptyImgHeight = 0;
    private View customEmptyView = null;
    /**
     * Created in initDefaults, passed to each child's init and merged last into every show map. A
     * key put here therefore overrides the per-call value: after putParam("KEY_BTN_TEXT_P", "x"),
     * every empty or error show uses "x" as button text.
     */
    private Map<String, Object> extraParams;

    /**
     * Calling the getters creates and adds any missing child, so this forces all three children to
     * exist. Only the default classes receive the config here; other classes see it only through
     * the extraParams entry.
     */
    private void applyConfig(PageLoadingConfig pageLoadingConfig) {
        if (getLoadingView() instanceof DefaultLoadingView) {
            ((DefaultLoadingView) getLoadingView()).applyConfig(pageLoadingConfig);
        }
        if (getErrorView() instanceof DefaultErrorView) {
            ((DefaultErrorView) getErrorView()).applyConfig(pageLoadingConfig);
        }
        if (getEmptyView() instanceof DefaultEmptyView) {
            ((DefaultEmptyView) getEmptyView()).applyConfig(pageLoadingConfig);
        }
    }

    // Creates the configured empty view class, falling back to the default one on any failure.
    private void ensureEmptyView() {
        if (config != null && config.emptyViewClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor. A class that is not a
                // BaseEmptyView fails the cast with ClassCastException, which the catch also turns
                // into the default view.
                this.emptyView = (BaseEmptyView) config.emptyViewClass.newInstance();
                this.emptyView.init(getContext(), this.extraParams);
            } catch (Exception e) {
                this.emptyView = new DefaultEmptyView();
                this.emptyView.init(getContext(), this.extraParams);
            }
        } else {
            this.emptyView = new DefaultEmptyView();
            this.emptyView.init(getContext(), this.extraParams);
        }
        // This applies the static config. When setCurrentConfig triggered the creation, its own
        // config is applied afterwards and so takes precedence.
        if (this.emptyView instanceof DefaultEmptyView) {
            ((DefaultEmptyView) this.emptyView).applyConfig(config);
        }
        if (this.emptyClickListener != null) {
            setOnEmptyClickListener(this.emptyClickListener);
        }
        if (this.emptyBtnClickListener != null) {
            setOnEmptyBtnClickListener(this.emptyBtnClickListener);
        }
        if (this.customEmptyView != null) {
            setCustomEmptyView(this.customEmptyView);
        }
        // emptyImgRes == 0 is treated as "never set", so a call with 0 as the first value is not
        // replayed.
        if (this.emptyImgRes != 0) {
            setExtraParams(this.emptyImgRes, this.emptyImgWidth, this.emptyImgHeight);
        }
        // Added only after the replays. Later-created children sit above earlier ones in the
        // FrameLayout; the first showLoading, for example, creates them in the order empty, error,
        // loading.
        addView(this.emptyView.getView());
    }

    // Creates the configured error view class, falling back to the default one on any failure.
    private void ensureErrorView() {
        if (config != null && config.errorViewClass != null) {
            try {
                this.errorView = (BaseErrorView) config.errorViewClass.newInstance();
                this.errorView.init(getContext(), this.extraParams);
            } catch (Exception e) {
                this.errorView = new DefaultErrorView();
                this.errorView.init(getContext(), this.extraParams);
            }
        } else {
            this.errorView = new DefaultErrorView();
            this.errorView.init(getContext(), this.extraParams);
        }
        if (this.errorView instanceof DefaultErrorView) {
            ((DefaultErrorView) this.errorView).applyConfig(config);
        }
        if (this.errorClickListener != null) {
            setOnErrorViewClickListener(this.errorClickListener);
        }
        // Only the click listener is replayed for the error child; it has no other stored
        // settings.
        addView(this.errorView.getView());
    }

    // Creates the configured loading view class, falling back to the default one on any failure.
    private void ensureLoadingView() {
        if (config != null && config.loadingViewClass != null) {
            try {
                this.loadingView = (BaseLoadingView) config.loadingViewClass.newInstance();
                this.loadingView.init(getContext(), this.extraParams);
            } catch (Exception e) {
                this.loadingView = new DefaultLoadingView();
                this.loadingView.init(getContext(), this.extraParams);
            }
        } else {
            this.loadingView = new DefaultLoadingView();
            this.loadingView.init(getContext(), this.extraParams);
        }
        if (this.loadingView instanceof DefaultLoadingView) {
            ((DefaultLoadingView) this.loadingView).applyConfig(config);
        }
        if (this.customLoadingView != null) {
            setLoadingView(this.customLoadingView);
        }
        // The image replay runs after the custom-view replay. When both are stored, the image call
        // therefore reaches a newly created loading child last, whichever setter was called later.
        if (this.loadingImgRes != 0) {
            setLoadingImg(this.loadingImgRes);
        }
        addView(this.loadingView.getView());
    }

    public static void setConfig(PageLoadingConfig pageLoadingConfig) {
        config = pageLoadingConfig;
    }

    /**
     * Affects every later show call, because extraParams is merged at show time.
     */
    public void putParam(String key, String value) {
        this.extraParams.put(key, value);
    }

    /**
     * The values are kept for replay even when no empty child exists yet.
     */
    public void setExtraParams(int imgRes, int width, int height) {
        this.emptyImgRes = imgRes;
        this.emptyImgWidth = width;
        this.emptyImgHeight = height;
        if (this.emptyView != null) {
            this.emptyView.setExtraParams(imgRes, width, height);
        }
    }

    /**
     * A null config is ignored. Otherwise it replaces this instance's config entry in extraParams
     * only, leaving the static config untouched, and applies it to the default children, creating
     * them if needed.
     */
    public void setCurrentConfig(PageLoadingConfig pageLoadingConfig) {
        if (pageLoadingConfig == null) {
            return;
        }
        this.extraParams.put("KEY_LOADING_CONFIG_P", pageLoadingConfig);
        applyConfig(pageLoadingConfig);
    }

    public void setCustomEmptyView(View view) {
        this.customEmptyView = view;
        if (this.emptyView != null) {
            this.emptyView.setCustomView(this.customEmptyView);
        }
    }

    /**
     * Sends null as the view with the image, while setLoadingView sends the view with image 0, so
     * each call passes only one of the two.
     */
    public void setLoadingImg(int imgRes) {
        this.loadingImgRes = imgRes;
        if (this.loadingView != null) {
            this.loadingView.setLoadingView(null, this.loadingImgRes);
        }
    }

    public void setLoadingView(View view) {
        this.customLoadingView = view;
        if (this.loadingView != null) {
            this.loadingView.setLoadingView(this.customLoadingView, 0);
        }
    }

    public void setOnEmptyBtnClickListener(View.OnClickListener onClickListener) {
        this.emptyBtnClickListener = onClickListener;
        if (this.emptyView != null) {
            this.emptyView.setOnButtonClickListener(this.emptyBtnClickListener);
        }
    }

    public void setOnEmptyClickListener(View.OnClickListener onClickListener) {
        this.emptyClickListener = onClickListener;
        if (this.emptyView != null) {
            // Set on the empty child's root view itself, not through a BaseEmptyView method, so it
            // covers the whole empty area.
            this.emptyView.getView().setOnClickListener(this.emptyClickListener);
        }
    }

    public void setOnErrorViewClickListener(View.OnClickListener onClickListener) {
        this.errorClickListener = onClickListener;
        if (this.errorView != null) {
            this.errorView.setOnErrorClickListener(this.errorClickListener);
        }
    }

    public void setOnPageShowStateListener(OnPageShowStateListener onPageShowStateListener) {
        this.pageShowListener = onPageShowStateListener;
    }

    /**
     * Runs in every constructor before any child exists, so extraParams is never null afterwards
     * and holds the static config as it was at construction.
     */
    private void initDefaults() {
        this.extraParams = new HashMap();
        this.extraParams.put("KEY_LOADING_CONFIG_P", config);
        setBackgroundResource(BackgroundIds.pageLoadingBackground);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attributeSet,
            int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initDefaults();
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initDefaults();
    }

    public PageLoadingView(@NonNull Context context) {
        super(context);
        initDefaults();
    }

    /**
     * A JSON round trip gives a separate object. It can be edited and passed to setCurrentConfig
     * without changing the static config that other instances share.
     */
    public PageLoadingConfig getCopyConfig() {
        return JsonConverter.fromJson(JsonConverter.toJson(config), PageLoadingConfig.class);
    }

    /**
     * This and the two getters below create their child on first call. Any method that touches a
     * child, even hide, adds that child to the view tree.
     */
    private BaseEmptyView getEmptyView() {
        if (this.emptyView == null) {
            ensureEmptyView();
        }
        return this.emptyView;
    }

    private BaseErrorView getErrorView() {
        if (this.errorView == null) {
            ensureErrorView();
        }
        return this.errorView;
    }

    private BaseLoadingView getLoadingView() {
        if (this.loadingView == null) {
            ensureLoadingView();
        }
        return this.loadingView;
    }

    /**
     * Creates any missing child. Only the default loading view has its animation stopped.
     */
    public void hide() {
        setVisibility(View.GONE);
        getErrorView().hide();
        getLoadingView().hide();
        getEmptyView().hide();
        if (getLoadingView() instanceof DefaultLoadingView) {
            ((DefaultLoadingView) getLoadingView()).setAnimationRunning(false);
        }
    }

    /**
     * The custom view is shown through the error child, as type "view" under KEY_CUSTOMER_VIEW_P.
     * The listener therefore gets onErrorShown with no messages.
     */
    public void showCustomView(View view) {
        setVisibility(View.VISIBLE);
        getEmptyView().hide();
        getLoadingView().hide();
        Map<String, Object> map = new HashMap<>();
        map.put("KEY_CUSTOMER_VIEW_P", view);
        map.putAll(this.extraParams);
        getErrorView().show(0, "view", map);
        if (this.pageShowListener != null) {
            this.pageShowListener.onErrorShown();
        }
    }

    public void showDefaultEmpty() {
        showEmptyMessage(null);
    }

    /**
     * Any of the three texts may be null; HashMap stores null values, so the empty child receives
     * explicit nulls.
     */
    public void showEmptyDetailed(String blackMessage, String grayMessage, String btnText) {
        setVisibility(View.VISIBLE);
        getErrorView().hide();
        getLoadingView().hide();
        Map<String, Object> map = new HashMap<>();
        map.put("KEY_MESSAGE_BLACK_P", blackMessage);
        map.put("KEY_MESSAGE_GRAY_P", grayMessage);
        map.put("KEY_BTN_TEXT_P", btnText);
        map.putAll(this.extraParams);
        getEmptyView().show(0, null, map);
        if (this.pageShowListener != null) {
            this.pageShowListener.onEmptyShown();
        }
    }

    public void showEmptyMessage(String message) {
        showEmptyMessageAndButton(message, null);
    }

    public void showEmptyMessageAndButton(String message, String btnText) {
        // A null or empty message becomes the default empty string resource. btnText is passed on
        // even when null.
        if (TextUtils.isEmpty(message)) {
            message = getResources().getString(StringIds.defaultEmptyMessage);
        }
        setVisibility(View.VISIBLE);
        getErrorView().hide();
        getLoadingView().hide();
        Map<String, Object> map = new HashMap<>();
        map.put("KEY_MESSAGE_GRAY_P", message);
        map.put("KEY_BTN_TEXT_P", btnText);
        map.putAll(this.extraParams);
        getEmptyView().show(0, null, map);
        if (this.pageShowListener != null) {
            this.pageShowListener.onEmptyShown();
        }
    }

    /**
     * Always asks for the refresh button, with image 0 and no button text.
     */
    public void showError(String message) {
        showErrorWithOptions(message, true, 0, null);
    }

    public void showErrorMessages(String... messages) {
        showErrorInternal(messages, true, 0, null);
    }

    /**
     * An empty message sends a null array, not a one-element array. For example,
     * showErrorWithOptions("", true, 0, null) leads to showErrorInternal(null, true, 0, null).
     */
    public void showErrorWithOptions(String message, boolean showBtn, int imgRes, String btnText) {
        if (TextUtils.isEmpty(message)) {
            showErrorInternal(null, showBtn, imgRes, btnText);
        } else {
            showErrorInternal(new String[]{message}, showBtn, imgRes, btnText);
        }
    }

    /**
     * Returns 1 when this view and the loading child are visible, and 2 when the error child is
     * visible but the loading child is not. It returns 3 otherwise, including while the empty
     * child shows or this view is hidden. The getters may create children during the check.
     */
    public int getLoadingState() {
        if (getVisibility() == View.VISIBLE) {
            if (getLoadingView().getView().getVisibility() == View.VISIBLE) {
                return 1;
            }
            if (getErrorView().getView().getVisibility() == View.VISIBLE) {
                return 2;
            }
        }
        return 3;
    }

    private void showErrorInternal(String[] messages, boolean showBtn, int imgRes, String btnText) {
        setVisibility(View.VISIBLE);
        getEmptyView().hide();
        getLoadingView().hide();
        Map<String, Object> map = new HashMap<>();
        // The messages array may be null. showBtn and imgRes are boxed into the map as Boolean and
        // Integer.
        map.put("KEY_MESSAGE_ARRAY_P", messages);
        map.put("KEY_SHOW_FLUSH_BTN_P", showBtn);
        map.put("KEY_IMG_RES_P", imgRes);
        map.put("KEY_FLUSH_BTN_P", btnText);
        map.putAll(this.extraParams);
        getErrorView().show(0, null, map);
        if (this.pageShowListener != null) {
            // The listener receives the same array, or null, that was put into the map.
            this.pageShowListener.onErrorShown(messages);
        }
    }

    /**
     * Passes extraParams itself rather than a merged copy, and notifies no listener.
     */
    public void showLoading() {
        setVisibility(View.VISIBLE);
        getEmptyView().hide();
        getErrorView().hide();
        getLoadingView().show(0, this.extraParams);
    }
}
