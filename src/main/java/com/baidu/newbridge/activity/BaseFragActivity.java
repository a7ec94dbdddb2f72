/*
 * Every screen's onCreate runs the same pipeline: window flags, content, root view lookup,
 * optional page background and loading view, title bar, then a fixed chain of empty hooks for
 * subclasses. Intent extras are read by type through getExtra, and strings are converted when the
 * requested type differs. Colours flow through chains of overridable getters that end in
 * getThemeColorRes, so overriding one link changes every getter above it. The loading dialog is
 * built in code once and then reused, and every touch passes through dispatchTouchEvent, which can
 * turn a swipe from the edge into back.
 */
package com.baidu.newbridge.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.baidu.crm.customui.loading.PageLoadingView;
import com.baidu.newbridge.BaseActivity;
import com.baidu.newbridge.view.titlebar.YXTitleBar;
import com.baidu.yuexia.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. onCreate sets up the status and navigation bars, inflates
 * getLayoutId() and runs init() followed by the other init hooks. Parameters come from the
 * starting Intent's extras (ActivityLauncher puts a route's parameters there). It also holds the
 * loading dialog, the page loading view (id base_loading_view), the optional title bar (id
 * base_title_bar), an edge swipe that closes the page, and the stack of open screens.
 */
public abstract class BaseFragActivity extends BaseActivity {
    /**
     * One parser shared by all screens for extras passed as JSON strings.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null when the layout has no base_loading_view or that view is of another type; the page
     * loading methods then do nothing.
     */
    protected PageLoadingView mPageLoadingView;
    /**
     * The layout's root view, or the empty content frame when no layout was set.
     */
    private View rootView;
    /**
     * Created on the first showLoadingDialog and kept for the screen's lifetime; loadingText is
     * its message view.
     */
    private Dialog loadingDialog;
    private TextView loadingText;
    /**
     * Read only when the loading dialog closes, so it can be set before or after the dialog
     * exists.
     */
    private PopupWindow.OnDismissListener dialogDismissListener;
    /**
     * The window's status bar colour, captured at the end of setupStatusBar.
     */
    private int defaultSystemBarColor;
    /**
     * X position of a down inside the left edge zone, or -1 when the current gesture cannot close
     * the page.
     */
    private float swipeStartX = -1;
    private float swipeStartY;

    /**
     * Returning 0 skips setContentView, for screens that build their content another way.
     */
    public abstract int getLayoutId();

    /**
     * Runs after initIntent and initPresenter and before initView, with the content, loading view
     * and title bar already set up.
     */
    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made immersive before setupStatusBar, which then leaves the transparent
        // status bar alone and colours only the navigation bar.
        if (isFullScreen() || isImmersive() || useImmersiveMode()) {
            setImmersiveStatusBar(true);
        }
        setupStatusBar();
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        ViewGroup content = findViewById(android.R.id.content);
        // The first child of the content frame is the inflated layout. With no child, for example
        // when getLayoutId() returns 0, the frame itself serves as the root.
        rootView = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : content;
        int background = getBackgroundColor();
        if (background != 0 && rootView != null) {
            rootView.setBackgroundResource(background);
        }
        View loadingView = findViewById(R.id.base_loading_view);
        // instanceof also fails for a missing view, which leaves mPageLoadingView null.
        if (loadingView instanceof PageLoadingView) {
            mPageLoadingView = (PageLoadingView) loadingView;
        }
        // The title bar is styled before any hook runs, so later hooks can still change it.
        initTitleBar();
        // The hooks run once per onCreate in this fixed order. Each default is empty, so a
        // subclass overrides only the ones it needs, and loadData always runs after initData.
        initIntent();
        initPresenter();
        init();
        initView();
        initListener();
        initListeners();
        initObserver();
        initViewActions();
        initData();
        loadData();
        onPageReady();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed before super, so its window does not outlive the activity;
        // Android reports that as a leaked window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    // ---- the stack of open screens

    /**
     * The most recently opened screen that is not finishing, or null.
     */
    public static Activity getTopActivity() {
        // Walks from the end of ACTIVITY_STACK, where the newest screen sits, and skips screens
        // that are already finishing.
        for (int i = ACTIVITY_STACK.size() - 1; i >= 0; i--) {
            Activity activity = ACTIVITY_STACK.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The most recent open screen whose class has this simple name, or null.
     */
    public static Activity findActivity(String simpleName) {
        for (int i = ACTIVITY_STACK.size() - 1; i >= 0; i--) {
            Activity activity = ACTIVITY_STACK.get(i);
            // Matches on getSimpleName, so classes with the same simple name in different packages
            // are not told apart.
            if (!activity.isFinishing() && activity.getClass().getSimpleName().equals(simpleName)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every screen above the most recent one with this simple name; does nothing when no
     * such screen is open.
     */
    public static void backToActivity(String simpleName) {
        Activity target = findActivity(simpleName);
        if (target == null) {
            return;
        }
        // The list is copied before anything is finished, so the loop does not depend on
        // ACTIVITY_STACK staying the same while screens close; the target itself stays open.
        List<Activity> above = new ArrayList<>(ACTIVITY_STACK.subList(ACTIVITY_STACK.indexOf(target) + 1,
                ACTIVITY_STACK.size()));
        for (Activity activity : above) {
            activity.finish();
        }
    }

    public Context getContext() {
        return this;
    }

    /**
     * getRootView, getRootLayout and getContentView all return the same rootView.
     */
    public View getRootView() {
        return rootView;
    }

    public View getRootLayout() {
        return rootView;
    }

    public View getContentView() {
        return rootView;
    }

    // ---- init hooks, run in this order after init()

    public void initIntent() {
    }

    public void initPresenter() {
    }

    public void initListener() {
    }

    protected void initView() {
    }

    protected void initListeners() {
    }

    protected void initObserver() {
    }

    protected void initViewActions() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    protected void onPageReady() {
    }

    /**
     * Reloads the page's data; nothing by default.
     */
    protected void refreshData() {
    }

    // ---- intent parameters

    private Object getExtra(String key) {
        // Returns the raw value whatever its type, or null when there is no Intent, no extras or
        // no such key.
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        return intent.getExtras().get(key);
    }

    public String getStringParam(String key) {
        Object value = getExtra(key);
        // String.valueOf turns any other type into text: an int extra 7 becomes "7".
        return value == null ? null : String.valueOf(value);
    }

    public String getStringParamOrDefault(String key, String defaultValue) {
        String value = getStringParam(key);
        // An empty string also falls back to the default, not only a missing key.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * The getParam overloads are aliases: the string forms go to the string readers, and the Class
     * form goes to getObjectParam.
     */
    public String getParam(String key) {
        return getStringParam(key);
    }

    public String getParam(String key, String defaultValue) {
        return getStringParamOrDefault(key, defaultValue);
    }

    public String getParamOrDefault(String key, String defaultValue) {
        return getStringParamOrDefault(key, defaultValue);
    }

    public <T> T getParam(String key, Class<T> cls) {
        return getObjectParam(key, cls);
    }

    /**
     * A missing or unreadable value gives false.
     */
    public boolean getBooleanParam(String key) {
        return getBooleanParam(key, false);
    }

    /**
     * A Boolean extra as it is, a string extra parsed; anything else gives the default.
     */
    public boolean getBooleanParam(String key, boolean defaultValue) {
        Object value = getExtra(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // parseBoolean ignores case: "TRUE" gives true, but "yes" or "1" give false rather
            // than the default.
            return Boolean.parseBoolean((String) value);
        }
        // Numbers and other types give the default, so an Integer 1 is not read as true.
        return defaultValue;
    }

    public boolean getBooleanParamOrDefault(String key, boolean defaultValue) {
        return getBooleanParam(key, defaultValue);
    }

    public int getIntParam(String key, int defaultValue) {
        Object value = getExtra(key);
        // Any Number is narrowed with intValue: 3.9 gives 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // The whole string must be an integer: "42" gives 42, while " 42" or "4.2" give
                // the default.
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * An extra of the class itself, or a JSON string (how the router passes objects an Intent
     * cannot carry) parsed into the class; null otherwise.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObjectParam(String key, Class<T> cls) {
        Object value = getExtra(key);
        if (value == null) {
            return null;
        }
        // An extra that is already of the class, such as a Serializable object, is returned
        // unchanged.
        if (cls.isInstance(value)) {
            return (T) value;
        }
        if (value instanceof String) {
            try {
                // Malformed JSON makes Gson throw a RuntimeException, and the result is null.
                return GSON.fromJson((String) value, cls);
            } catch (RuntimeException e) {
                return null;
            }
        }
        // Other types, such as a number requested as a model class, give null.
        return null;
    }

    /**
     * Despite their names, getSerializableParam and getIntentParam behave exactly like
     * getObjectParam.
     */
    public <T> T getSerializableParam(String key, Class<T> cls) {
        return getObjectParam(key, cls);
    }

    public <T> T getIntentParam(String key, Class<T> cls) {
        return getObjectParam(key, cls);
    }

    // ---- status, navigation and title bars; colours are resource ids

    protected boolean isFullScreen() {
        return false;
    }

    /**
     * If any one of isFullScreen, isImmersive and useImmersiveMode returns true, the page is
     * immersive; onCreate and setupStatusBar check all three together.
     */
    public boolean isImmersive() {
        return false;
    }

    protected boolean useImmersiveMode() {
        return false;
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    /**
     * End of the status bar, navigation bar and title bar colour chains; overriding it recolours
     * all three unless a link above it is overridden.
     */
    protected int getThemeColorRes() {
        return android.R.color.white;
    }

    /**
     * The status bar colour goes through getStatusBarColorRes and getStatusBarColorId down to
     * getThemeColorRes; the override highest in this chain decides the result.
     */
    public int getStatusBarColor() {
        return getStatusBarColorRes();
    }

    protected int getStatusBarColorRes() {
        return getStatusBarColorId();
    }

    protected int getStatusBarColorId() {
        return getThemeColorRes();
    }

    /**
     * Same chain for the navigation bar, through getNavigationBarColorRes and
     * getNavigationBarColorId down to getThemeColorRes.
     */
    protected int getNavigationBarColor() {
        return getNavigationBarColorRes();
    }

    protected int getNavigationBarColorRes() {
        return getNavigationBarColorId();
    }

    protected int getNavigationBarColorId() {
        return getThemeColorRes();
    }

    /**
     * The title bar chain has only two links before getThemeColorRes.
     */
    protected int getTitleBarColor() {
        return getTitleBarColorRes();
    }

    protected int getTitleBarColorRes() {
        return getThemeColorRes();
    }

    /**
     * Background of the whole page; 0 keeps the layout's own.
     */
    protected int getBackgroundColor() {
        return getBackgroundColorRes();
    }

    /**
     * Ends in getContentBackgroundColor, which returns 0, so the layout's own background stays
     * unless a link is overridden.
     */
    protected int getBackgroundColorRes() {
        return getContentBackgroundColor();
    }

    protected int getContentBackgroundColor() {
        return 0;
    }

    /**
     * Colours the status and navigation bars; an immersive page keeps its transparent status bar.
     */
    protected void setupStatusBar() {
        if (!(isFullScreen() || isImmersive() || useImmersiveMode())) {
            setStatusBarColor(getStatusBarColor());
        }
        // The navigation bar is coloured in every mode, immersive included.
        setNavigationBarColor(getNavigationBarColor());
        // Read back from the window after colouring, so an immersive page records a transparent
        // colour.
        defaultSystemBarColor = getWindow().getStatusBarColor();
    }

    /**
     * Sets the status bar to a colour resource, with dark icons on a light colour.
     */
    public void setStatusBarColor(int colorRes) {
        // colorRes must be a colour resource id; ContextCompat.getColor throws for an unknown id.
        int color = ContextCompat.getColor(this, colorRes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
        // A fully transparent colour leaves the icon mode unchanged. Otherwise white, for example,
        // gives dark icons and black gives light ones.
        if (Color.alpha(color) != 0) {
            setStatusBarLightMode(isLightColor(color));
        }
    }

    /**
     * setStatusBarColorRes and setLightStatusBar are aliases.
     */
    public void setStatusBarColorRes(int colorRes) {
        setStatusBarColor(colorRes);
    }

    public void setNavigationBarColor(int colorRes) {
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * Dark status bar icons when true, light ones when false.
     */
    public void setStatusBarLightMode(boolean light) {
        View decor = getWindow().getDecorView();
        // Other system UI flags are kept; only the light status bar bit is set or cleared.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void setLightStatusBar(boolean light) {
        setStatusBarLightMode(light);
    }

    /**
     * Lays the page out behind a transparent status bar, or back below a coloured one.
     */
    public void setImmersiveStatusBar(boolean immersive) {
        Window window = getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (immersive) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN draws the page under the status bar, and LAYOUT_STABLE keeps the
            // insets from changing as bars show or hide.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // The status bar colour is restored from the colour chain.
            window.setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        }
        decor.setSystemUiVisibility(flags);
    }

    public void setSystemBarColorRes(int colorRes) {
        setSystemBarColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * Colours both the status and the navigation bar.
     */
    public void setSystemBarColor(int color) {
        // Unlike the other setters, this one takes a colour value rather than a resource id, and
        // it does not change the icon mode.
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
    }

    /**
     * The status bar colour the page set up with, for restoring it after setSystemBarColor.
     */
    public int getDefaultSystemBarColor() {
        return defaultSystemBarColor;
    }

    protected View getTitleBarView() {
        // Null when the layout has no base_title_bar; every title bar method then does nothing.
        return findViewById(R.id.base_title_bar);
    }

    /**
     * Colours the title bar and hides it when isTitleBarEnabled() is false.
     */
    protected void initTitleBar() {
        View titleBar = getTitleBarView();
        if (titleBar == null) {
            return;
        }
        int color = getTitleBarColor();
        // A colour of 0 keeps the bar's own background.
        if (color != 0) {
            titleBar.setBackgroundResource(color);
        }
        if (!isTitleBarEnabled()) {
            // Hidden with GONE, so the bar takes up no room.
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility uses GONE when hidden, like initTitleBar.
     */
    public void setTitleBarVisible(boolean visible) {
        View titleBar = getTitleBarView();
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A transparent title bar lets the page show through it.
     */
    public void setTransTitle(boolean transparent) {
        View titleBar = getTitleBarView();
        if (titleBar == null) {
            return;
        }
        if (transparent) {
            titleBar.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Turning transparency off applies the title bar colour from getTitleBarColor again.
            titleBar.setBackgroundResource(getTitleBarColor());
        }
    }

    public void setPageTitle(String title) {
        // The activity title always changes; the bar's text changes only when the bar is a
        // YXTitleBar.
        setTitle(title);
        View titleBar = getTitleBarView();
        if (titleBar instanceof YXTitleBar) {
            ((YXTitleBar) titleBar).setTitleText(title);
        }
    }

    /**
     * colorRes is a resource id applied to rootView; nothing happens when no root was found.
     */
    public void setPageBackground(int colorRes) {
        if (rootView != null) {
            rootView.setBackgroundResource(colorRes);
        }
    }

    private static boolean isLightColor(int color) {
        // Weighted brightness of the colour, from 0 for black to 1 for white. Pure red gives 0.299
        // and counts as dark; pure green gives 0.587 and counts as light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }

    // ---- page loading view

    public void showPageLoading() {
        // Each state first makes the loading view visible in case it was hidden.
        if (mPageLoadingView != null) {
            mPageLoadingView.setVisibility(View.VISIBLE);
            mPageLoadingView.showLoading();
        }
    }

    public void showPageError(String message) {
        if (mPageLoadingView != null) {
            mPageLoadingView.setVisibility(View.VISIBLE);
            // A null message, as sent by showLoadingDefault, leaves the choice of text to
            // PageLoadingView.
            mPageLoadingView.showError(message);
        }
    }

    /**
     * The error state with its default message and retry.
     */
    public void showLoadingDefault() {
        showPageError(null);
    }

    public void showEmptyView() {
        if (mPageLoadingView != null) {
            mPageLoadingView.setVisibility(View.VISIBLE);
            mPageLoadingView.showDefaultEmpty();
        }
    }

    /**
     * showLoading and hideLoading drive the loading dialog, not the page loading view.
     */
    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    // ---- loading dialog

    public void showLoadingDialog() {
        showLoadingDialog(null, null, true, false);
    }

    /**
     * The same dialog as showLoadingDialog, with text below the spinner.
     */
    public void showProgressDialog(String message) {
        showLoadingDialog(message, null, true, false);
    }

    /**
     * Shows the loading dialog with an optional message; a second call updates the message.
     */
    public void showLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener,
                                  boolean cancelable, boolean cancelOnTouchOutside) {
        // Once the screen is finishing, nothing is shown.
        if (isFinishing()) {
            return;
        }
        // Created only once; loadingText exists only after this call, which is why the message is
        // set afterwards.
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog();
        }
        loadingText.setText(message);
        // A null or empty message hides the text, so only the spinner shows.
        loadingText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Each call replaces the cancel listener, and passing null removes the previous one.
        loadingDialog.setOnCancelListener(cancelListener);
        // A dialog that is already showing is updated in place rather than shown again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Alias of showLoadingDialog without a message.
     */
    public void showDialog() {
        showLoadingDialog();
    }

    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissProgressDialog() {
        // LoadingBaseActivity's dismissLoadingDialog comes back here
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * dismissDialog and cancelLoading are aliases of dismissLoadingDialog. Closing this way does
     * not run the cancel listener, because a dismiss is not a cancel.
     */
    public void dismissDialog() {
        dismissLoadingDialog();
    }

    public void cancelLoading() {
        dismissLoadingDialog();
    }

    /**
     * Told each time the loading dialog closes.
     */
    public void setOnDialogDismissListener(PopupWindow.OnDismissListener listener) {
        dialogDismissListener = listener;
    }

    private Dialog createLoadingDialog() {
        // Sizes are converted from dp; 16dp at density 3 is 48 px.
        int padding = dp(16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(dp(96));
        GradientDrawable background = new GradientDrawable();
        // A translucent black, rounded box sits behind the spinner and the text.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(10));
        layout.setBackground(background);
        ProgressBar progressBar = new ProgressBar(this);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(36), dp(36)));
        loadingText = new TextView(this);
        loadingText.setTextColor(Color.WHITE);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        loadingText.setPadding(0, dp(8), 0, 0);
        layout.addView(loadingText);
        Dialog dialog = new Dialog(this);
        // No title, a transparent window background and no dimming leave only the box over an
        // undimmed page.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setDimAmount(0f);
        }
        dialog.setOnDismissListener(d -> {
            // The field is read at dismissal, so a listener set after the dialog was created still
            // runs.
            if (dialogDismissListener != null) {
                dialogDismissListener.onDismiss();
            }
        });
        return dialog;
    }

    private int dp(float value) {
        // The cast truncates: 10dp at density 2.625 is 26.25, which gives 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ---- fragments

    /**
     * Puts the fragment into the container, replacing what the container showed.
     */
    public void showFragment(Fragment fragment, int containerId) {
        // commitAllowingStateLoss does not throw after the state has been saved, but the change
        // can then be lost when the screen is restored; the transaction is applied asynchronously.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    // ---- swipe from the left edge to close

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Defaults to isSwipeBackEnabled, so a subclass may override either one.
     */
    protected boolean isSwipeEnabled() {
        return isSwipeBackEnabled();
    }

    /**
     * With swipe enabled, a mostly horizontal drag that starts within 24dp of the left edge and
     * travels a third of the screen width closes the page like back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeEnabled() && ev != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a down inside the edge zone arms the gesture; at density 3 the zone is
                    // 72 px wide.
                    swipeStartX = ev.getX() <= dp(24) ? ev.getX() : -1;
                    swipeStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipeStartX >= 0) {
                        float dx = ev.getX() - swipeStartX;
                        float dy = Math.abs(ev.getY() - swipeStartY);
                        swipeStartX = -1;
                        // On a 1080 px wide screen, a start at 40 and an end at 500 with 120 px of
                        // vertical drift give a dx of 460, which is over 360 and over 240, so back
                        // runs.
                        if (dx > getResources().getDisplayMetrics().widthPixels / 3f && dx > dy * 2) {
                            onBackPressed();
                            // Returning true keeps this up event from the views, though the
                            // earlier move events have already reached them.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture disarms the swipe.
                    swipeStartX = -1;
                    break;
                default:
                    break;
            }
        }
        // Every other event still reaches the page as usual.
        return super.dispatchTouchEvent(ev);
    }
}
