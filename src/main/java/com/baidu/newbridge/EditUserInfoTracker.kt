/*
 * Thin wrappers over StatisticsUtil that fix the page id and event names. Click events go out
 * without params, and result events carry a result_type string. The save and return clicks each
 * carry a single flag. Java callers can reach every method as a static.
 */
package com.baidu.newbridge

/**
 * Events of the edit-profile page. Result codes: 2 sensitive content, 3 request failed, 4 no
 * changes left, 7 banned, 9 under review.
 */
object EditUserInfoTracker {
    /**
     * The page id shared by every event here and returned by pageTrackParams.
     */
    private const val PAGE = "edit_profile"

    @JvmStatic
    fun trackPageShow() {
        StatisticsUtil.onPageShow(PAGE)
    }

    @JvmStatic
    fun trackAvatarClick() {
        StatisticsUtil.onEvent(PAGE, "avatar")
    }

    @JvmStatic
    fun trackNameClick() {
        StatisticsUtil.onEvent(PAGE, "name")
    }

    @JvmStatic
    fun trackGenderClick() {
        StatisticsUtil.onEvent(PAGE, "gender")
    }

    @JvmStatic
    fun trackContentClick() {
        StatisticsUtil.onEvent(PAGE, "content_preference")
    }

    @JvmStatic
    fun trackCopyClick() {
        StatisticsUtil.onEvent(PAGE, "id_copy")
    }

    @JvmStatic
    fun trackAvatarResult(resultType: String) {
        trackResult("avatar_result", resultType)
    }

    @JvmStatic
    fun trackNameResult(resultType: String) {
        trackResult("name_result", resultType)
    }

    @JvmStatic
    fun trackSaveResult(resultType: String) {
        trackResult("save_result", resultType)
    }

    /**
     * enabled is whether the save button was active when tapped.
     */
    @JvmStatic
    fun trackSaveClick(enabled: Boolean) {
        val params: MutableMap<String, Any?> = HashMap()
        // Sent as the string "1" or "0", not as a boolean.
        params["confirm_status"] = if (enabled) "1" else "0"
        StatisticsUtil.onEventWithParams(PAGE, "save", params)
    }

    /**
     * userClick: the title bar's back button rather than the back key or gesture.
     */
    @JvmStatic
    fun trackBackPressed(userClick: Boolean) {
        val params: MutableMap<String, Any?> = HashMap()
        // Only two values are sent, so a back-key press and a gesture both report as gesture.
        params["return_type"] = if (userClick) "clk_btn" else "gesture"
        StatisticsUtil.onEventWithParams(PAGE, "return", params)
    }

    /**
     * The page id the page-duration event is recorded under.
     */
    @JvmStatic
    fun pageTrackParams(): String {
        return PAGE
    }

    /**
     * Shared by the three result events; for example, trackNameResult("4") sends name_result with
     * result_type 4.
     */
    private fun trackResult(event: String, resultType: String) {
        val params: MutableMap<String, Any?> = HashMap()
        params["result_type"] = resultType
        StatisticsUtil.onEventWithParams(PAGE, event, params)
    }
}
