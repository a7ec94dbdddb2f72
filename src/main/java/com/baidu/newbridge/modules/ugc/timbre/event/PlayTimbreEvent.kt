/*
 * Filled field by field by the sender; the two callbacks let it follow when the preview starts and
 * ends.
 */
package com.baidu.newbridge.modules.ugc.timbre.event

import com.baidu.newbridge.modules.ugc.timbre.model.TimbreTabListItemModel

/**
 * Asks the timbre page to preview the voices in list. fromList marks a preview started from a tab
 * list; notUseSpeedAndPitch keeps the edit view's pitch and speed instead of the defaults.
 */
class PlayTimbreEvent {
    var voiceId: String? = null
    var fromList = false
    /**
     * Read-only view of fromList under an is-prefixed name.
     */
    val isFromList: Boolean
        get() = fromList
    var notUseSpeedAndPitch = false
    var list: List<TimbreTabListItemModel>? = null
    var playStartCallback: (() -> Unit)? = null
    var playFinishCallback: (() -> Unit)? = null
}
