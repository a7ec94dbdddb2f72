/*
 * Forwards the AI page's two loads: the config through the shared AppConfigManager, and the styles
 * through its own requester.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.newbridge.modules.ugc.ai.model.ImageStyleListModel
import com.baidu.newbridge.utils.config.model.AppConfigModel

/**
 * Loads what the AI image page needs before it shows: the app config (task limit) and the styles.
 */
class AiPresenter(context: Context) {
    private val requester = AiGenerateRequester(context)

    fun loadAppConfig(callback: ResponseCallback<AppConfigModel?>) {
        // Forced reload without a loading dialog, so a cached config is never reused here.
        AppConfigManager.getInstance().loadConfig(true, false, callback)
    }

    fun loadStyleList(callback: ResponseCallback<ImageStyleListModel?>) {
        requester.requestStyleList(callback)
    }
}
