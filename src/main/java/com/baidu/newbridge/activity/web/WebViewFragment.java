/*
 * Hosts a pooled, offline-capable WebView inside a loading fragment and connects it to native
 * features. initExtraViews reads the intent parameters first, then adds the back button and calls
 * initWebView. initWebView sets the user agent, request headers, the offline package check, the
 * page client, the chrome client and the JS bridge, all before any URL loads. Link navigation goes
 * through shouldOverrideUrlLoading, which tries signed URLs, the yuexia scheme and special schemes
 * in that order before loading in place. Native-to-page messages all go through callJs, driven by
 * login, app-lifecycle and view-status events, and the WebView returns to the pool in
 * onDestroyView.
 */
package com.baidu.newbridge.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.baidu.crm.customui.add.AddFrameLayout;
import com.baidu.newbridge.activity.common.LoadingBaseFragment;
import com.baidu.newbridge.activity.model.ShowRightBtnModel;
import com.baidu.newbridge.activity.model.WebUserInfo;
import com.baidu.newbridge.BrowserLauncher;
import com.baidu.newbridge.AppDebugUtils;
import com.baidu.newbridge.HeaderUtils;
import com.baidu.newbridge.ActivityResultListener;
import com.baidu.newbridge.ApiConfig;
import com.baidu.newbridge.PhoneUtils;
import com.baidu.newbridge.JsonUtils;
import com.baidu.newbridge.FileUtils2;
import com.baidu.newbridge.AppInfoManager;
import com.baidu.newbridge.Subscribe;
import com.baidu.newbridge.DensityUtil2;
import com.baidu.newbridge.utils.life.AppLifeEvent;
import com.baidu.newbridge.ActivityLauncher;
import com.baidu.newbridge.SchemeRouter;
import com.baidu.newbridge.LoginEvent2;
import com.baidu.newbridge.EventBusHelper;
import com.baidu.newbridge.AccountManager;
import com.baidu.offline.listener.OfflineWebViewListener;
import com.baidu.offline.manager.OfflineHtmlCheckManager;
import com.baidu.offline.manager.WebViewPool;
import com.baidu.offline.view.OfflineWebView;
import com.baidu.offline.view.OfflineWebViewClient;
import com.baidu.yuexia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WebViewFragment extends LoadingBaseFragment {

    /**
     * Non-null exactly while a page video is in fullscreen. showCustomView sets both this and
     * fullScreenContainer, and exitFullScreen clears both, so the back path uses it as the
     * fullscreen test.
     */
    private View fullScreenView;
    private FrameLayout fullScreenContainer;
    private AddFrameLayout webRootView;
    /**
     * When true, initWebView switches the WebView to software rendering and makes the page and
     * loading backgrounds transparent.
     */
    private boolean passAuthority;
    /**
     * Decides whether the H5 header map is handed to the WebView or null is passed instead.
     */
    private boolean headerEnabled;
    private String url;
    private String title;
    private String rightTitle;
    private boolean showShareToast;
    /**
     * Lets onBackPressed step back through page history instead of leaving the press to the host.
     */
    private boolean goBackEnabled;
    private long startTime;
    /**
     * When it carries a non-empty h5Event, every back press is turned into a JS call instead of
     * navigation.
     */
    private JSONObject h5Params;
    private ImageView backButton;
    private OfflineWebView webView;
    /**
     * Optional view supplied through setContentView and shown as the empty view when a main-frame
     * load fails.
     */
    private View errorContentView;
    /**
     * One-shot flag that onPageFinished reads, resets and acts on by clearing the WebView history.
     */
    private boolean clearHistoryPending;
    private List<String> history = new ArrayList<>();
    private ShowRightBtnModel.BtnClick rightBtnClick;
    private TitleListener titleListener;

    static {
        // This must run before any WebView exists in the process. The static initializer runs
        // before initExtraViews takes one from the pool, and a failure here is only printed.
        try {
            WebView.enableSlowWholeDocumentDraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理H5 event,返回是否处理
     */
    private boolean handleH5Event() {
        try {
            // optString returns an empty string for a missing key, so the isEmpty check covers
            // both an absent and a blank h5Event.
            if (h5Params != null && !TextUtils.isEmpty(h5Params.optString("h5Event"))) {
                ShowRightBtnModel.BtnClick btnClick = new ShowRightBtnModel.BtnClick();
                btnClick.setType("event");
                btnClick.setH5Event(h5Params.optString("h5Event"));
                btnClick.setH5Params(h5Params.optString("h5Params"));
                handleBtnClick(btnClick);
                // Returning true makes onBackPressed treat the back press as consumed.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 返回选择的文件结果
     */
    private void deliverFileResult(String filePath, ValueCallback<Uri> filePathCallback,
            ValueCallback<Uri[]> fileCallback) {
        Uri fileUri = null;
        // A null or empty path leaves fileUri null, and that null is still delivered so the page's
        // chooser is released.
        if (!TextUtils.isEmpty(filePath)) {
            fileUri = Uri.fromFile(new File(filePath));
        }
        // The single-Uri callback wins when both are given, and every caller passes exactly one of
        // them. For path /sdcard/a.jpg the array callback receives a one-element array, and with
        // no path it receives null rather than an empty array.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(fileUri);
        } else if (fileCallback != null) {
            fileCallback.onReceiveValue(fileUri != null ? new Uri[]{fileUri} : null);
        }
    }

    /**
     * 是否为带签名参数的url
     */
    private boolean isSignedUrl(String url) {
        // Three conditions must all hold: the URL is non-null, it starts with the base URL or the
        // app runs in the test environment, and it contains all four signature parameter names. A
        // base-URL page with p_sign, p_signature and p_timestamp but no p_tk returns false.
        return url != null && (url.startsWith(ApiConfig.getBaseUrl()) || AppDebugUtils.isTestEnvironment()) &&
                (url.contains("p_sign") && url.contains("p_signature") && url.contains("p_timestamp") &&
                        url.contains("p_tk"));
    }

    private void initBackButton() {
        backButton = new ImageView(hostActivity);
        backButton.setImageResource(R.drawable.icon_back_ufo);
        // 10, 12, 10 and 8 dp of padding inside a fixed 40 dp square with a 4 dp left margin.
        backButton.setPadding(DensityUtil2.dp2px(10.0F), DensityUtil2.dp2px(12.0F), DensityUtil2.dp2px(10.0F),
                DensityUtil2.dp2px(8.0F));
        backButton.setOnClickListener(this::onBackClick);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = DensityUtil2.dp2px(40.0F);
        layoutParams.width = DensityUtil2.dp2px(40.0F);
        layoutParams.leftMargin = DensityUtil2.dp2px(4.0F);
        backButton.setLayoutParams(layoutParams);
        webRootView.addView(backButton);
        // Only the presence of the extra is checked, not its value.
        if (hasParam("INTENT_SHOW_CUSTOM_BACK")) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * 处理标题栏点击
     */
    private boolean handleBtnClick(ShowRightBtnModel.BtnClick btnClick) {
        if (btnClick == null) {
            return false;
        }
        // A webview type needs a URL, and an event type calls the named JS function with its
        // params. Any other type that has a URL also opens a new page. A null click, or one with
        // no URL, returns false so the caller knows nothing happened.
        if ("webview".equals(btnClick.getType()) && !TextUtils.isEmpty(btnClick.getUrl())) {
            WebViewActivity.launch(activity, btnClick.getUrl(), btnClick.getTitle());
            return true;
        } else if ("event".equals(btnClick.getType())) {
            // H5事件
            callJs(btnClick.getH5Event(), btnClick.getH5Params());
            return true;
        } else if (!TextUtils.isEmpty(btnClick.getUrl())) {// 如果URL不为空，跳转至webview
            WebViewActivity.launch(activity, btnClick.getUrl(), btnClick.getTitle());
            return true;
        }
        return false;
    }

    /**
     * 退出全屏播放
     */
    private void exitFullScreen() {
        if (fullScreenView == null) {
            return;
        }
        // Undoes showCustomView in reverse order. Orientation goes back to portrait, the
        // fullscreen flag is cleared (passing true clears it) and the container is removed from
        // the decor view. The state fields are nulled so the next fullscreen request is accepted,
        // and the WebView is shown again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFullScreenFlag(true);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.removeView(fullScreenContainer);

        fullScreenContainer = null;
        fullScreenView = null;
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Result sink for evaluateJavascript, so any value the page returns is discarded.
     */
    private static void ignoreResult(String result) {
    }

    private void initWebView() {
        // webview监听
        webView.setListener(new OfflineWebViewListener() {
            @Override
            public void offlinePageOpen(String offlineUrl) {
            }

            @Override
            public void offlinePageError() {
            }

            @Override
            public void netPageOpen() {
            }
        });
        // 设置userAgent
        String userAgent = webView.getSettings().getUserAgentString() + " " +
                AppInfoManager.getInstance().getUserAgentSuffix();
        // The agent is the WebView default plus the app suffix, joined by a space. The same string
        // is reused below as the User-Agent request header.
        webView.setUserAgent(userAgent);
        Map<String, String> headerMap = HeaderUtils.getH5Headers();
        // Accept and X-Requested-With are removed from the H5 header map before it is handed over.
        headerMap.remove("Accept");
        headerMap.remove("X-Requested-With");
        Map<String, String> h5HeaderMap = null;
        // Without INTENT_HEAD the H5 header map stays null.
        if (headerEnabled) {
            h5HeaderMap = headerMap;
        }
        // 设置webview请求的 header信息（针对h5的）
        webView.setH5UrlHeader(h5HeaderMap);

        // A separate map built for the current url carries the request headers. The offline
        // package check also receives it, so that request uses the same headers.
        headerMap = HeaderUtils.getRequestHeaders(url);
        headerMap.put("User-Agent", userAgent);
        headerMap.put("offline", "aiscript");
        // 设置webview请求的 header 信息 针对 request请求
        webView.setRequestUrlHeader(headerMap);
        // 离线包检查更新: 下载后, 后端域名下的页面从离线包打开
        OfflineHtmlCheckManager.Companion.getInstance(hostActivity).setDoMain(Uri.parse(ApiConfig.getBaseUrl()).getHost())
                .setUpdateUrl(ApiConfig.getBaseUrl() + "/capi/v1/client/offlinecheck").check(headerMap);
        // AppCache 缓存目录设置
        webView.setAppCachePath(hostActivity.getCacheDir().getAbsolutePath());
        webView.setWebViewClient(new OfflineWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Network images are unblocked and content shown only when the loading state
                // equals 1. Other states leave the view as it is.
                if (getLoadingState() == 1) {
                    getWebViewOf(WebViewFragment.this).getSettings().setBlockNetworkImage(false);
                    WebViewFragment.this.showContent();
                }
                // 按标记清除历史记录
                if (isClearHistoryPending(WebViewFragment.this)) {
                    // The flag is reset before clearHistory so the clear happens once, after the
                    // page that requested it has finished loading.
                    setClearHistoryPending(WebViewFragment.this, false);
                    getWebViewOf(WebViewFragment.this).clearHistory();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Sub-resource failures, such as a missing image, are ignored; only a failed main
                // page swaps the view. With no error view set, the loading view is shown instead.
                if (request != null && request.isForMainFrame()) {
                    if (getContentView(WebViewFragment.this) == null) {
                        WebViewFragment.this.showLoading(null);
                    } else {
                        setEmptyView(getContentView(WebViewFragment.this));
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load, and the handler is never told to proceed.
                handleSslErrorOf(WebViewFragment.this, handler);
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Order matters here: a signed URL finishes the host activity with RESULT_OK
                // before any scheme handling runs. Every URL is consumed by this method, and
                // anything not handled natively is loaded in this same view.
                if (isSignedUrlOf(WebViewFragment.this, url)) {
                    HeaderUtils.handleSignedUrl(url);
                    hostActivity.setResult(Activity.RESULT_OK, new Intent());
                    hostActivity.finish();
                    return true;
                }
                if (handleYuexiaOf(WebViewFragment.this, url)) {
                    return true;
                }
                // handleSpecialScheme returns false only for http, https or a parse exception, and
                // those fall through to loadUrl.
                if (handleSpecialOf(WebViewFragment.this, url)) {
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Capture-enabled inputs open the camera and others open the picture picker.
                // Returning true means the callback is now owed a value, which deliverFileResult
                // always supplies, null on a cancelled pick.
                if (fileChooserParams.isCaptureEnabled()) {
                    openCameraOf(WebViewFragment.this, null, filePathCallback);
                } else {
                    openPictureOf(WebViewFragment.this, null, filePathCallback);
                }
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // All single-Uri variants open the picture picker and fill only the single-Uri
                // callback, ignoring the accept type and capture arguments.
                openPictureOf(WebViewFragment.this, valueCallback, null);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openPictureOf(WebViewFragment.this, valueCallback, null);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openPictureOf(WebViewFragment.this, valueCallback, null);
            }

            @Override
            @Nullable
            public View getVideoLoadingProgressView() {
                // An empty full-size frame serves as the video loading view.
                FrameLayout frameLayout = new FrameLayout(activity);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                frameLayout.setLayoutParams(layoutParams);
                return frameLayout;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                String url = null;
                // The window request carries no URL of its own, so the link comes from the last
                // hit test on this fragment's WebView. Only anchor and image-anchor hits yield
                // one.
                if (getWebViewOf(WebViewFragment.this).getHitTestResult().getType() ==
                        WebView.HitTestResult.SRC_ANCHOR_TYPE || getWebViewOf(WebViewFragment.this).
                        getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    url = getWebViewOf(WebViewFragment.this).getHitTestResult().getExtra();
                }
                // A found link goes to the scheme router or else the external browser. Returning
                // true stops the WebView from creating a window.
                if (!TextUtils.isEmpty(url)) {
                    if (!handleYuexiaOf(WebViewFragment.this, url)) {
                        BrowserLauncher.openUrl(activity, url, getString(R.string.bridge_app_name));
                    }
                    return true;
                }
                return super.onCreateWindow(view, isDialog, isDialog, resultMsg);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onHideCustomView() {
                exitFullScreenOf(WebViewFragment.this);
            }

            @Override
            public void onReceivedTitle(WebView view, String title2) {
                super.onReceivedTitle(view, title2);
                // The page title fills the title bar only when the bar is shown and no
                // INTENT_TITLE was supplied. The listener is told every title either way.
                if (!WebViewFragment.this.getBooleanParamOr("INTENT_HIND_TITLEBAR", false)) {
                    if (TextUtils.isEmpty(getTitle(WebViewFragment.this))) {
                        WebViewFragment.this.setTitleText(title2);
                    }
                }
                if (getTitleListenerOf(WebViewFragment.this) != null) {
                    getTitleListenerOf(WebViewFragment.this).onTitleChanged(title2);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomViewOf(WebViewFragment.this, view, callback);
            }
        });
        // Pages reach JsBridge through the global object yueXiaSdk, and only methods marked
        // JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsBridge(), "yueXiaSdk");
        if (passAuthority) {
            // The software layer plus a transparent colour lets whatever lies behind the fragment
            // show through the page.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // h5 黑色背景改透明
            webView.setBackgroundColor(0);
            loadingView.setBackgroundColor(0);
        }
    }

    /**
     * Script-facing bridge whose only callable method is routerPush; openRouter stays private to
     * native code.
     */
    private class JsBridge {
        private void openRouter(String url) {
            new SchemeRouter().openScheme(hostActivity, url);
        }

        @JavascriptInterface
        public void routerPush(String url) {
            // Interface methods are called off the UI thread, so the work is posted to it, which
            // is also where webView.getUrl must be read. The route opens only when the current
            // page's host equals the base URL host, so a page from another host, or with no URL,
            // is ignored.
            activity.runOnUiThread(() -> {
                String pageUrl = webView == null ? null : webView.getUrl();
                String pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
                if (pageHost != null && pageHost.equals(Uri.parse(ApiConfig.getBaseUrl()).getHost())) {
                    openRouter(url);
                }
            });
        }
    }

    private void notifyLoginStatus(LoginEvent2 event) {
        WebUserInfo.WebUserInfoData userInfo = new WebUserInfo.WebUserInfoData();
        // Here the login state comes from the event, while notifyShow reads it from
        // AccountManager. On logout only isLogin 0 is set, with no name or uid.
        if (event.getStatus() == LoginEvent2.STATUS_LOGIN) {
            userInfo.setIsLogin(1);
            userInfo.setDisplayname(AccountManager.getInstance().getDisplayName());
            userInfo.setUid(AccountManager.getInstance().getUid());
        } else {
            userInfo.setIsLogin(0);
        }
        WebUserInfo webUserInfo = new WebUserInfo();
        webUserInfo.setUserInfo(userInfo);
        // Delivered to the page function _loginStatusChange as the JSON form of the user info.
        callJs("_loginStatusChange", JsonUtils.toJson(webUserInfo));
    }

    private void notifyShow() {
        WebUserInfo.WebUserInfoData userInfo = new WebUserInfo.WebUserInfoData();
        if (AccountManager.getInstance().isLogin()) {
            userInfo.setIsLogin(1);
            userInfo.setDisplayname(AccountManager.getInstance().getDisplayName());
            userInfo.setUid(AccountManager.getInstance().getUid());
        } else {
            userInfo.setIsLogin(0);
        }
        WebUserInfo webUserInfo = new WebUserInfo();
        webUserInfo.setUserInfo(userInfo);
        // The page's _onShow receives the current login state each time the app returns to the
        // foreground.
        callJs("_onShow", JsonUtils.toJson(webUserInfo));
    }

    private void onBackClick(View view) {
        // Unlike onBackPressed, this ignores goBackEnabled and any H5 event. It steps back when
        // there is history and otherwise closes the host.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            hostActivity.finish();
        }
    }

    /**
     * 启动相机选择图片
     */
    private void openCameraChooser(ValueCallback<Uri> filePathCallback, ValueCallback<Uri[]> fileCallback) {
        // A null result intent, such as from a cancelled capture, still delivers null so the
        // chooser is released. Otherwise the file path is read from the intent.
        ActivityLauncher.startForResult(activity, "camera", new ActivityResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (data == null) {
                    deliverFileResultOf(WebViewFragment.this, null, filePathCallback,
                            fileCallback);
                    return;
                }
                String path = FileUtils2.getPathFromIntent(activity, data);
                deliverFileResultOf(WebViewFragment.this, path, filePathCallback, fileCallback);
            }
        });
    }

    /**
     * 加载URL
     */
    private void loadPage() {
        // Reached from error retry: the loading view is hidden and the stored url is loaded again.
        hideLoading();
        webView.loadUrl(url);
    }

    /**
     * 启动相册选择图片
     */
    private void openPictureChooser(ValueCallback<Uri> filePathCallback, ValueCallback<Uri[]> fileCallback) {
        // Same flow as the camera chooser, with the picture picker as the target.
        ActivityLauncher.startForResult(activity, "picture",
                new ActivityResultListener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (data == null) {
                            deliverFileResultOf(WebViewFragment.this, null, filePathCallback,
                                    fileCallback);
                            return;
                        }
                        String path = FileUtils2.getPathFromIntent(activity, data);
                        deliverFileResultOf(WebViewFragment.this, path, filePathCallback, fileCallback);
                    }
                });
    }

    /**
     * 处理自定义scheme,处理返回是否已拦截
     */
    private boolean handleYuexiaScheme(String url) {
        // url must be non-null. Only URLs that begin with yuexia go to the router, and the
        // router's result decides whether loading is intercepted.
        if (!url.startsWith("yuexia")) {
            return false;
        }
        return new SchemeRouter().handleScheme(hostActivity, url, false);
    }

    /**
     * 是否处理特殊的scheme
     */
    private boolean handleSpecialScheme(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // tel URLs dial the scheme-specific part, so tel:12345 dials 12345.
            if ("tel".equalsIgnoreCase(scheme)) {
                // 电话
                PhoneUtils.callPhone(activity, uri.getSchemeSpecificPart());
                return true;
            }
            if ("mailto".equalsIgnoreCase(scheme)) {
                // 邮件
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Any scheme other than http or https, including a missing one, is consumed so the
            // WebView never tries to load it.
            if ("http".equals(scheme) || "https".equals(scheme)) {
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setFullScreenFlag(boolean enable) {
        // setFlags uses FLAG_FULLSCREEN as the mask: true writes 0 and clears fullscreen, while
        // false sets it.
        int flag = enable ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 横屏显示全屏视频
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second fullscreen request while one is showing is refused at once by telling its
        // callback the view is hidden.
        if (fullScreenView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // The video is placed in a black, touch-consuming container added over the whole decor
        // view, which is cast to FrameLayout.
        fullScreenContainer = new TouchBlockLayout(activity);
        fullScreenContainer.addView(view, params);
        decorView.addView(fullScreenContainer, params);
        fullScreenView = view;
        setFullScreenFlag(false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * SSL 错误时取消加载
     */
    private void handleSslError(SslErrorHandler handler) {
        handler.cancel();
    }

    private void logTraceParams() {
        String pageId = getStringParam("INTENT_TRACE_PAGEID");
        String eventKey = getStringParam("INTENT_TRACE_EVENTKEY");
        if (!TextUtils.isEmpty(pageId) && !TextUtils.isEmpty(eventKey)) {
        }
    }

    public void callJs(String methodName, String params) {
        // A blank method name or a missing WebView makes the call a no-op.
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        if (webView == null) {
            return;
        }
        // For methodName appStatus and params {"a":1} the script is javascript:appStatus({"a":1}),
        // and empty params give appStatus(). params is inserted as raw script text, so it must
        // already be valid JavaScript.
        String script = "javascript:" + methodName + "(" + (TextUtils.isEmpty(params) ? "" : params) +
                ")";
        webView.evaluateJavascript(script, WebViewFragment::ignoreResult);
    }

    public void onLoginEvent(final LoginEvent2 event) {
        // Skipped when no activity is attached; otherwise posted to the UI thread, where
        // evaluateJavascript must run.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> notifyLoginStatus(event));
    }

    public void onShowEvent() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> notifyShow());
    }

    public boolean canGoBack() {
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    public OfflineWebView getWebView() {
        return webView;
    }

    /**
     * fragment 处理返回事件
     */
    public boolean onBackPressed() {
        // Back handling runs in priority order: a pending H5 event, then leaving fullscreen with a
        // reload, then page history when enabled and getOpenLocalPage is false. Returning false
        // hands the press to the host.
        if (handleH5Event()) {
            return true;
        }
        if (fullScreenView != null) {
            exitFullScreen();
            hideLoading();
            // After leaving fullscreen, the page is reloaded with the loading view hidden.
            webView.reload();
            return true;
        }
        boolean openPage = webView.getOpenLocalPage();
        if (webView.canGoBack() && goBackEnabled && !openPage) {
            // The current URL is dropped from the history list before stepping back.
            history.remove(webView.getUrl());
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public int getExtraLayoutId() {
        return R.layout.activity_webview;
    }

    /**
     * 设置前台还是后台
     */
    public void setViewStatus(boolean isShow) {
        // The page's viewStatus function receives show or hidden. The call is posted to the host
        // UI thread, so callers may be on any thread.
        Map<String, String> params = new HashMap<>();
        if (isShow) {
            params.put("viewStatus", "show");
        } else {
            params.put("viewStatus", "hidden");
        }
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callJs("viewStatus", JsonUtils.toJson(params));
            }
        });
    }

    @Override
    public void initExtraViews() {
        // Intent parameters are read before initWebView runs, because it uses headerEnabled, url
        // and passAuthority. The pooled WebView is attached to the root before the back button is
        // added after it.
        startTime = System.currentTimeMillis();
        webRootView = (AddFrameLayout) findExtraView(R.id.root_view);
        webView = WebViewPool.getInstance().get(hostActivity);
        passAuthority = getBooleanParamOr("INTENT_PASS_AUTHORITY", false);
        headerEnabled = getBooleanParamOr("INTENT_HEAD", false);
        url = getStringParam("INTENT_URL");
        title = getStringParam("INTENT_TITLE");
        rightTitle = getStringParam("INTENT_RIGHT_TITLE");
        showShareToast = hasParam("INTENT_SHOW_SHARE_TOAST");
        goBackEnabled = getBooleanParamOr("INTENT_WEBVIEW_GOBACK", false);
        // -1 by -1 is MATCH_PARENT in both directions.
        webRootView.addChild(webView, new ViewGroup.LayoutParams(-1, -1));
        webView.setDebug(AppDebugUtils.isDebug());
        initBackButton();
        initWebView();
        setTitleText(title);
        setTitleBarBackground(R.color.bridge_title_bar);
        // With the title bar hidden, the status bar is drawn white with dark icons.
        if (getBooleanParamOr("INTENT_HIND_TITLEBAR", false)) {
            Window window = hostActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏中字体的颜色为深色
            window.setStatusBarColor(getResources().getColor(R.color.white));
            hideTitleBar();
        } else {
            showTitleBar();
        }
        logTraceParams();
        // Pairs with the unregister in onDestroy; events arrive on the main thread through
        // onEventReceiver.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onErrorRetry() {
        // A missing url or a file URL cannot be retried, so the host closes instead.
        if (TextUtils.isEmpty(url)) {
            hostActivity.finish();
            return;
        }
        if (url.startsWith("file")) {
            hostActivity.finish();
            return;
        }
        loadPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView returns to the pool when the view is destroyed, which comes before onDestroy
        // unregisters from the event bus.
        WebViewPool.getInstance().reset(webView);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEventReceiver(Object object) {
        if (object instanceof LoginEvent2) {
            onLoginEvent((LoginEvent2) object);
        } else if (object instanceof AppLifeEvent) {
            AppLifeEvent appLifeEvent = (AppLifeEvent) object;
            final Map<String, String> params = new HashMap<>();
            if (appLifeEvent.isForeGround) {
                params.put("appStatus", "show");
            } else {
                params.put("appStatus", "hidden");
            }
            callJs("appStatus", JsonUtils.toJson(params));
            if (appLifeEvent.isForeGround) {
                onShowEvent();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTitleRightClick() {
        // A null rightBtnClick is ignored, because handleBtnClick returns false for it.
        handleBtnClick(rightBtnClick);
    }

    public void setContentView(View view) {
        errorContentView = view;
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public interface TitleListener {
        void onTitleChanged(String title);
    }

    /**
     * These static accessors let the anonymous clients and callbacks reach private state and
     * methods through an explicit fragment reference.
     */
    static boolean isClearHistoryPending(WebViewFragment fragment) {
        return fragment.clearHistoryPending;
    }

    static View getContentView(WebViewFragment fragment) {
        return fragment.errorContentView;
    }

    static String getTitle(WebViewFragment fragment) {
        return fragment.title;
    }

    static OfflineWebView getWebViewOf(WebViewFragment fragment) {
        return fragment.webView;
    }

    static TitleListener getTitleListenerOf(WebViewFragment fragment) {
        return fragment.titleListener;
    }

    static void setClearHistoryPending(WebViewFragment fragment, boolean b) {
        fragment.clearHistoryPending = b;
    }

    static void deliverFileResultOf(WebViewFragment fragment, String filePath, ValueCallback<Uri> filePathCallback,
                                    ValueCallback<Uri[]> fileCallback) {
        fragment.deliverFileResult(filePath, filePathCallback, fileCallback);
    }

    static boolean isSignedUrlOf(WebViewFragment fragment, String url) {
        return fragment.isSignedUrl(url);
    }

    static void exitFullScreenOf(WebViewFragment fragment) {
        fragment.exitFullScreen();
    }

    static void openCameraOf(WebViewFragment fragment, ValueCallback<Uri> valueCallback,
                             ValueCallback<Uri[]> filePathCallback) {
        fragment.openCameraChooser(valueCallback, filePathCallback);
    }

    static void openPictureOf(WebViewFragment fragment, ValueCallback<Uri> valueCallback,
                              ValueCallback<Uri[]> filePathCallback) {
        fragment.openPictureChooser(valueCallback, filePathCallback);
    }

    static boolean handleYuexiaOf(WebViewFragment fragment, String url) {
        return fragment.handleYuexiaScheme(url);
    }

    static boolean handleSpecialOf(WebViewFragment fragment, String url) {
        return fragment.handleSpecialScheme(url);
    }

    static void showCustomViewOf(WebViewFragment fragment, View view, WebChromeClient.CustomViewCallback callback) {
        fragment.showCustomView(view, callback);
    }

    static void handleSslErrorOf(WebViewFragment fragment, SslErrorHandler handler) {
        fragment.handleSslError(handler);
    }

    /**
     * Black full-screen backdrop that holds the fullscreen video view.
     */
    static class TouchBlockLayout extends FrameLayout {
        public TouchBlockLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consuming every touch the video view leaves unhandled keeps it from reaching the
            // page underneath.
            return true;
        }
    }
}
