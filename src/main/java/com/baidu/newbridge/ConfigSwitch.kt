/*
 * Wraps three preference keys. The auto-voice switch is only read here. Two keys track the
 * like-list guide, and showLikeGuide updates them and then posts the event that asks the main page
 * to show the guide.
 */
package com.baidu.newbridge

import com.baidu.newbridge.modules.main.main.event.ShowLikeListGuidePopEvent

/**
 * Switches of the chat page: automatic speech of new messages (the settings' auto-voice switch)
 * and the guide to the like list, shown once.
 */
object ConfigSwitch {
    private const val KEY_AUTO_VOICE = "KEY_SETTING_AUTO_VOICE"
    private const val KEY_LIKE_GUIDE = "SHOW_LIKE_LIST_GUIDE_POP"
    private const val KEY_LIKE_GUIDE_SHOWN = "KEY_LIKE_LIST_GUIDE_SHOWN"

    /**
     * True when new messages are to be spoken automatically.
     */
    @JvmStatic
    fun check(): Boolean {
        // This is false until the settings write the key, so automatic speech is off by default.
        return PrefUtil.getBoolean(KEY_AUTO_VOICE, false)
    }

    /**
     * True while the like-list guide has not been shown yet.
     */
    @JvmStatic
    fun isEnabled(): Boolean {
        // Only showLikeGuide sets this key here, so the result stays true until that call.
        return !PrefUtil.getBoolean(KEY_LIKE_GUIDE_SHOWN, false)
    }

    /**
     * Asks the main page to show the like-list guide, and marks it shown.
     */
    @JvmStatic
    fun showLikeGuide() {
        // The guide is marked as shown before the event is posted, so isEnabled is already false
        // by the time any subscriber handles it. showLikeGuide does not check isEnabled itself;
        // callers do that.
        PrefUtil.putBoolean(KEY_LIKE_GUIDE_SHOWN, true)
        PrefUtil.putBoolean(KEY_LIKE_GUIDE, false)
        EventBusHelper.getDefault().post(ShowLikeListGuidePopEvent())
    }
}
