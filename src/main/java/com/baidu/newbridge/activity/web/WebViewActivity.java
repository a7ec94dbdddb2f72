/*
 * Starts and hosts the in-app browser: launch routes to the "web" page with a url and an optional
 * title, initExtraViews adds a WebViewFragment, and back presses go to that fragment first.
 */
package com.baidu.newbridge.activity.web;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.newbridge.ActivityLauncher;
import com.baidu.newbridge.RouteRequest;
import com.baidu.newbridge.activity.common.LoadingBaseActivity;

/**
 * The in-app browser: hosts a WebViewFragment, which reads the page parameters (INTENT_URL,
 * INTENT_TITLE...) from this activity's intent and has its own title bar.
 */
public class WebViewActivity extends LoadingBaseActivity {
    private WebViewFragment fragment;

    public static void launch(Context context, String url, String title) {
        RouteRequest request = new RouteRequest("web");
        request.addParams("INTENT_URL", url);
        // A null or empty title is left out of the request rather than sent as an empty parameter.
        if (!TextUtils.isEmpty(title)) {
            request.addParams("INTENT_TITLE", title);
        }
        ActivityLauncher.start(context, request);
    }

    @Override
    public int getFragmentLayoutId() {
        return 0;
    }

    @Override
    public void initExtraViews() {
        hideTitleBar();
        fragment = new WebViewFragment();
        addFragment(fragment);
    }

    @Override
    public void onErrorRetry() {
        // Retry reloads nothing here; it only shows the content state again.
        showContent();
    }

    public WebViewFragment getFragment() {
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment is asked only once it is added; true means it handled back itself, so the
        // activity stays open.
        if (fragment != null && fragment.isAdded() && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
