/*
 * Sends the AI image page's statistics through StatisticsUtil: page shows, clicks, shows and named
 * events. All of them use one page key except the item and preview clicks, which use the page name
 * the caller passes. Boolean values are sent as "1" or "0" and failure codes as decimal strings,
 * so every parameter value is text.
 */
package com.baidu.newbridge

import com.baidu.newbridge.modules.ugc.ai.model.AiImage

/**
 * AI 生图页面的打点
 */
object AiEventTracker {
    /**
     * Page key shared by every event here except trackItem and trackPreview.
     */
    private const val PAGE = "ai_image"

    /**
     * 进入页面，hasImages 为是否已有生成过的图片
     */
    @JvmStatic
    fun trackEnter(hasImages: Boolean) {
        StatisticsUtil.onPageShow(PAGE, hashMapOf("has_image" to flag(hasImages)))
    }

    /**
     * 离开页面，needRefresh 为返回后是否需要刷新
     */
    @JvmStatic
    fun trackExit(needRefresh: Boolean) {
        StatisticsUtil.trackEvent(PAGE, "exit", hashMapOf("need_refresh" to flag(needRefresh)))
    }

    @JvmStatic
    fun trackAiWriteClick() {
        StatisticsUtil.trackClick(PAGE, "ai_write")
    }

    @JvmStatic
    fun trackAiWriteCancel() {
        StatisticsUtil.trackClick(PAGE, "ai_write_cancel")
    }

    @JvmStatic
    fun trackCommitResult(success: Boolean) {
        StatisticsUtil.trackEvent(PAGE, "commit_result", hashMapOf("result" to flag(success)))
    }

    /**
     * 提交失败的原因编号
     */
    @JvmStatic
    fun trackFailCode(code: Int) {
        StatisticsUtil.trackEvent(PAGE, "commit_fail", hashMapOf("fail_code" to code.toString()))
    }

    /**
     * 生图失败的原因编号
     */
    @JvmStatic
    fun trackError(code: Int) {
        StatisticsUtil.trackEvent(PAGE, "generate_fail", hashMapOf("fail_code" to code.toString()))
    }

    /**
     * 点选一张生成图
     */
    @JvmStatic
    fun trackItem(image: AiImage?, pageName: String, scriptId: String) {
        StatisticsUtil.trackClick(pageName, "ai_image_item", imageParams(image, scriptId))
    }

    /**
     * 打开大图预览
     */
    @JvmStatic
    fun trackPreview(image: AiImage?, pageName: String, scriptName: String) {
        StatisticsUtil.trackClick(pageName, "ai_image_preview", imageParams(image, scriptName))
    }

    /**
     * 用户首次看到生图入口
     */
    @JvmStatic
    fun reportFirstDisplay() {
        StatisticsUtil.trackShow(PAGE, "first_display")
    }

    /**
     * Builds the parameters of a picked or previewed image. The script value is stored under
     * script_id as given, and a null image still yields the style and task keys, filled with
     * whatever StringUtils.toStringValue makes of null.
     */
    private fun imageParams(image: AiImage?, script: String): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["script_id"] = script
        params["style_id"] = StringUtils.toStringValue(image?.styleId)
        params["task_id"] = StringUtils.toStringValue(image?.taskId)
        return params
    }

    /**
     * Encodes a flag as text, for example true gives "1" and false gives "0".
     */
    private fun flag(value: Boolean): String = if (value) "1" else "0"
}
