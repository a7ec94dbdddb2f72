/*
 * Keeps one app-wide config in memory. loadConfig answers from it when allowed; otherwise it
 * requests the config and stores a non-null result for later getConfig calls.
 */
package com.baidu.newbridge;

import com.baidu.newbridge.utils.config.model.AppConfigModel;
import com.baidu.newbridge.utils.config.request.AppConfigRequest;

/**
 * 应用配置：从服务端加载一次后保存在内存中，之后直接使用；force 时重新加载
 */
public class AppConfigManager {
    public static final AppConfigManager instance = new AppConfigManager();

    /**
     * Volatile, so a config stored by a request callback is seen by readers on other threads.
     */
    private volatile AppConfigModel config;

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        return instance;
    }

    /**
     * 已加载的配置，未加载时为 null
     */
    public AppConfigModel getConfig() {
        return config;
    }

    public AppConfigModel getAppConfig() {
        return config;
    }

    /**
     * 取配置：已有且不强制刷新时直接回调，否则请求服务端，成功后保存
     *
     * @param force       是否重新请求
     * @param showLoading 请求时是否显示加载框
     */
    public void loadConfig(boolean force, boolean showLoading, final ResponseCallback<AppConfigModel> callback) {
        // Read once so the check and the callback use the same value.
        AppConfigModel current = config;
        if (!force && current != null) {
            if (callback != null) {
                // The cached config is passed back at once, on the caller's thread.
                callback.onSuccess(current);
            }
            return;
        }
        new AppConfigRequest(AppContext.get()).loadConfig(showLoading, new ResponseCallback<AppConfigModel>() {
            @Override
            public void onSuccess(AppConfigModel model) {
                // A null result keeps the previous config, though the caller still receives null.
                if (model != null) {
                    config = model;
                }
                if (callback != null) {
                    callback.onSuccess(model);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // A failure leaves any stored config in place.
                if (callback != null) {
                    callback.onFail(errorCode, errorMsg);
                }
            }
        });
    }
}
