/*
 * Base activity that hosts a title bar, a loading/error view and a fragment container inside
 * activity_base_loading, and switches between them as a BaseCallback. init binds these views,
 * inflates the subclass layout into the fragment container, then calls initExtraViews and
 * onErrorRetry to start the first load. isFullScreenLoading decides whether the container is
 * hidden while loading, or instead brought in front of a transparent loading view. onStart and
 * onStop record a visit's times, which trackPageWithParams reports through the flow started in
 * onStart.
 */
package com.baidu.newbridge.activity.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.baidu.crm.customui.add.AddFrameLayout;
import com.baidu.crm.customui.loading.PageLoadingView;
import com.baidu.newbridge.BaseCallback;
import com.baidu.newbridge.CollectionUtil;
import com.baidu.newbridge.StatisticsUtil;
import com.baidu.newbridge.AccountManager;
import com.baidu.newbridge.activity.BaseFragActivity;
import com.baidu.newbridge.view.titlebar.OnTitleBarClickListener;
import com.baidu.newbridge.view.titlebar.YXTitleBar;
import com.baidu.ubc.Flow;
import com.baidu.yuexia.R;

import java.util.HashMap;
import java.util.Map;

public abstract class LoadingBaseActivity extends BaseFragActivity implements BaseCallback {
    protected View baseContentView;
    protected AddFrameLayout fullScreenContainer;
    protected AddFrameLayout fragmentContainer;
    protected PageLoadingView loadingView;
    protected YXTitleBar titleBar;
    public long endTime = 0;
    public long startTime = 0;
    public long lastTime = 0;
    public Flow trackFlow;

    /**
     * When true, the fragment container stays visible during loading and errors and is drawn above
     * a transparent loading view.
     */
    protected boolean isFullScreenLoading() {
        return false;
    }

    @Override
    protected void setupStatusBar() {
    }

    @Override
    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showDefaultError() {
        showError(null);
    }

    public void hideTitleBar() {
        this.titleBar.setVisibility(View.GONE);
    }

    @Override
    public void initPresenter() {
    }

    protected void onTitleRightClick() {
    }

    public void setTitleLeftIcon(int drawableID, int width, int height) {
        this.titleBar.setLeftDrawable(getResources().getDrawable(drawableID), width, height);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.startTime = System.currentTimeMillis();
        // A new flow begins on every start, replacing any flow that trackPageWithParams has not
        // yet ended.
        this.trackFlow = StatisticsUtil.beginFlow("7981");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // endTime changes only here, so trackPageWithParams gives a meaningful duration once
        // onStop has run after the latest onStart.
        this.endTime = System.currentTimeMillis();
    }

    @Override
    public void showLoading(String message) {
        // Outside full-screen mode the fragment container is hidden so only the loading view
        // shows; the null checks cover calls made before init.
        if (!(this.fragmentContainer == null || isFullScreenLoading())) {
            this.fragmentContainer.setVisibility(View.INVISIBLE);
        }
        if (this.loadingView != null) {
            this.loadingView.showError(message);
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    public abstract void initExtraViews();

    @Override
    public void initIntent() {
    }

    public abstract void onErrorRetry();

    protected void setContentBackground(int colorID) {
        if (this.baseContentView != null) {
            this.baseContentView.setBackgroundResource(colorID);
        }
    }

    protected void addFragment(Fragment fragment) {
        if (fragment != null) {
            if (isFullScreenLoading()) {
                // In full-screen mode the container is raised again so the new fragment draws
                // above the loading view.
                findViewById(R.id.fragment_content).bringToFront();
            }
            showFragment(fragment, R.id.fragment_content);
        }
    }

    public void setTitleText(String title) {
        this.titleBar.setTitleText(title);
    }

    @Override
    protected void init() {
        this.baseContentView = findViewById(R.id.base_content_layout);
        this.fullScreenContainer = findViewById(R.id.full_content);
        this.titleBar = findViewById(R.id.base_title_bar);
        // titleBar is only assigned here, so the title bar helpers throw if called before init.
        this.titleBar.setOnTitleBarClickListener(new OnTitleBarClickListener() {
            @Override
            public void onClickRightImg() {
                LoadingBaseActivity.this.onTitleRightClick();
            }
        });
        this.loadingView = findViewById(R.id.base_loading_view);
        this.loadingView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingBaseActivity.this.onErrorRetry();
            }
        });
        this.fragmentContainer = findViewById(R.id.fragment_content);
        // The loading view becomes see-through and the container moves on top, so content stays
        // visible while loading.
        if (isFullScreenLoading()) {
            this.loadingView.setBackgroundColor(Color.TRANSPARENT);
            this.fragmentContainer.bringToFront();
        }
        // A layout ID of 0 means the subclass supplies no layout here, for example when it adds a
        // fragment later with addFragment.
        if (getFragmentLayoutId() != 0) {
            getLayoutInflater().inflate(getFragmentLayoutId(), this.fragmentContainer, true);
        }
        initExtraViews();
        // The first data load goes through onErrorRetry, the same path the error view's click
        // uses.
        onErrorRetry();
    }

    @Override
    public void hideLoading() {
        // Like showLoading and showError this hides the container; only showContent makes it
        // visible again.
        if (!(this.fragmentContainer == null || isFullScreenLoading())) {
            this.fragmentContainer.setVisibility(View.INVISIBLE);
        }
        if (this.loadingView != null) {
            this.loadingView.showLoading();
        }
    }

    public void showError(String message) {
        if (!(this.fragmentContainer == null || isFullScreenLoading())) {
            this.fragmentContainer.setVisibility(View.INVISIBLE);
        }
        if (this.loadingView != null) {
            this.loadingView.showEmptyMessage(message);
        }
    }

    @Override
    public void showContent() {
        if (this.loadingView != null) {
            this.loadingView.hide();
        }
        if (this.fragmentContainer != null) {
            this.fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_loading;
    }

    public void addFullScreenView(View contentView) {
        if (contentView != null) {
            this.fullScreenContainer.addView(contentView);
        }
    }

    public void setTitleBarBackground(int resID) {
        this.titleBar.setBackgroundResource(resID);
    }

    protected void setLoadingBackground(int colorID) {
        if (this.loadingView != null) {
            this.loadingView.setBackgroundResource(colorID);
        }
    }

    public abstract int getFragmentLayoutId();

    /**
     * The one resource ID is applied as background to the title bar, the content layout and the
     * loading view.
     */
    protected void setAllBackground(int color) {
        setTitleBarBackground(color);
        setContentBackground(color);
        setLoadingBackground(color);
    }

    @Override
    public void initListener() {
    }

    public void trackPage(String plugId) {
        trackPageWithParams(plugId, null);
    }

    public void trackPageWithParams(String plugId, Map<String, Object> paramsMaps) {
        Map<String, Object> pageMap = new HashMap<>();
        // Caller params go in first, so the fixed duration, time and login keys below overwrite
        // any same-named caller entries.
        if (!CollectionUtil.isEmptyMap(paramsMaps)) {
            pageMap.putAll(paramsMaps);
        }
        // Example: startTime 1000 and endTime 4500 give a duration of 3500 milliseconds.
        pageMap.put("duration", this.endTime - this.startTime);
        pageMap.put("starttime", this.startTime);
        pageMap.put("endtime", this.endTime);
        if (AccountManager.getInstance().isLogin()) {
            pageMap.put("is_login", "1");
        } else {
            pageMap.put("is_login", "0");
        }
        StatisticsUtil.endFlow(this.trackFlow, plugId, null, pageMap);
    }

    @Override
    public void showLoadingDialog() {
        showProgressDialog(null);
    }
}
