/*
 * Built by callers such as SchemeRouter and QrCodeNavigator, then read by ActivityLauncher, which
 * looks the page up by getName. startClass, initCallback and model are only stored and returned
 * here.
 */
package com.baidu.newbridge;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to open a page: the module, an optional page inside it and the parameters that become
 * the started Activity's extras. ActivityLauncher starts it.
 */
public class RouteRequest {
    private final String module;
    private String page;
    /**
     * Params keep the order they were added in, and a key added again replaces its value.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private Class startClass;
    private ModelInitCallback initCallback;
    private PageModel model;
    // Interceptors that already let this request through, so a restart skips them
    private final List<Object> successIntercepts = new ArrayList<>();

    public RouteRequest(String module) {
        this.module = module;
    }

    public String getModule() {
        return module;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * The tab to select on the opened page, passed as the "tab" extra.
     */
    public void setTab(String tab) {
        // Stored with the other params, so a later addParams("tab", ...) replaces it.
        params.put("tab", tab);
    }

    public <T> RouteRequest addParams(String key, T value) {
        params.put(key, value);
        // Returns this so calls can be chained, as QrCodeNavigator does.
        return this;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * The route name the page table is keyed by: "module", or "module/page" when a page is set.
     */
    public String getName() {
        // A null or empty page gives the module alone; module "chat" with page "detail" gives
        // "chat/detail".
        if (TextUtils.isEmpty(page)) {
            return module;
        }
        return module + "/" + page;
    }

    public Class getStartClass() {
        return startClass;
    }

    public void setStartClass(Class startClass) {
        this.startClass = startClass;
    }

    public ModelInitCallback getInitCallback() {
        return initCallback;
    }

    public void setInitCallback(ModelInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public PageModel getModel() {
        return model;
    }

    public void setModel(PageModel model) {
        this.model = model;
    }

    public void addSuccessIntercept(Object interceptor) {
        // Each interceptor is listed only once, compared with equals.
        if (!successIntercepts.contains(interceptor)) {
            successIntercepts.add(interceptor);
        }
    }

    public boolean isInterceptPassed(Object interceptor) {
        // Matches by equals, so an interceptor that already let this request through is found
        // again on a restart.
        return successIntercepts.contains(interceptor);
    }
}
