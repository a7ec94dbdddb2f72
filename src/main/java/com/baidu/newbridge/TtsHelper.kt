/*
 * Decides whether a chat bubble gets a play button: it needs both a text that can be spoken and a
 * voice for the role.
 */
package com.baidu.newbridge

import android.text.TextUtils
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel

/**
 * Whether a role's text bubble can be spoken.
 */
object TtsHelper {

    /**
     * A settled, non-blank text can be spoken; loading and error bubbles cannot.
     */
    @JvmStatic
    fun isTtsSupported(item: OtherTextModel?): Boolean {
        // Checked before the text, so a loading or error bubble is refused even when it already
        // holds text.
        if (item == null || item.isLoading || item.isError) {
            return false
        }
        return !item.value.isNullOrBlank()
    }

    /**
     * The role needs a voice: a positive voiceId, an mmVoiceId or a voice made by the author.
     */
    @JvmStatic
    fun hasVoice(item: OtherTextModel?): Boolean {
        val role = item?.roleInfo ?: return false
        // A missing voiceId counts as 0, which does not qualify.
        val voiceId = role.voiceId ?: 0
        // Any one of the three voice sources is enough.
        return voiceId > 0 || !TextUtils.isEmpty(role.mmVoiceId) || role.ugcMMVoice != null
    }

    /**
     * The play button is shown when the text can be spoken with the role's voice.
     */
    @JvmStatic
    fun canShowPlay(item: OtherTextModel?): Boolean {
        return isTtsSupported(item) && hasVoice(item)
    }
}
