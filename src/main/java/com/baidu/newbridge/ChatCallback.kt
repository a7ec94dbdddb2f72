/*
 * The chat list's rows hold this callback to reach the page that hosts them. Taps on a row,
 * animation ends, the history-header reset, reply skipping, retry, rewriting, restarting from a
 * row and suggestion picks all go back through it. A row also uses it to ask about state, such as
 * whether the page is a preview, whether a row is the newest reply or the last message, and which
 * story version applies.
 */
package com.baidu.newbridge

import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherBaseModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel

/**
 * What the rows of the chat list ask of the page that shows them.
 */
interface ChatCallback {
    /**
     * A tap on a row that the row itself does not handle.
     */
    fun onUnhandledClick()

    /**
     * The enter animation of a row has run.
     */
    fun onAnimChange()

    fun traceMap(): HashMap<String, Any?>?

    /**
     * The options (share) button of the pass card.
     */
    fun onOptionsClick()

    fun isPreview(): Boolean

    /**
     * True for the newest settled reply of a role, the one that can be rewritten.
     */
    fun checkIsNewOtherText(item: BaseChatItemModel?): Boolean

    /**
     * True when nothing but suggestions or a loading bubble follows the row.
     */
    fun isLastMsg(item: BaseChatItemModel?): Boolean

    /**
     * Restarts the chat from the row; with onlyCheck it only answers whether that is possible.
     */
    fun onHuiSu(item: BaseChatItemModel?, onlyCheck: Boolean): Boolean

    /**
     * This takes an OtherTextModel, so only text replies reach it; checkIsNewOtherText is the
     * question that says whether a row is the one that may be rewritten.
     */
    fun onRewrite(item: OtherTextModel)

    fun getStoryVersion(): String?

    /**
     * The history header went back to its loading state and can be removed.
     */
    fun onHeaderReset()

    /**
     * The skip button of a reply: show every waiting reply at once.
     */
    fun onFastClick(item: OtherBaseModel)

    /**
     * The retry of a failed reply.
     */
    fun onRetryClick(item: OtherBaseModel)

    /**
     * The suggestion icon of the newest reply was toggled (showReplaySuggest holds the new state).
     */
    fun onReplaySuggestClick(item: BaseChatItemModel)

    fun onSuggestionClick(text: String)

    fun onSuggestionRetry()
}
