/*
 * Defines the contract a chat screen implements on top of BaseCallback. Its operations cover
 * setting up or restoring a script and its title, and adding, updating or removing chat items,
 * messages and role info. Others handle scrolling, progress, and switching the loading, empty,
 * error, status and input states. Query methods and read-only properties report whether the view
 * is busy, paused, running, idle or ready, and give its current index and selection. The view also
 * exposes its blurred background image view.
 */
package com.baidu.newbridge

import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherBaseModel
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfTextModel
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel
import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo
import com.baidu.newbridge.utils.debug.blur.BlurBgImageView

interface ChatView : BaseCallback {
    fun showTitle(title: String, text: String)
    fun initScript(model: ScriptInitModel?, chatMode: ChatMode, have: Boolean)
    fun isBusy(): Boolean
    fun setLoading(load: Boolean)
    fun appendChatItems(list: List<BaseChatItemModel?>?, chatMode: ChatMode, scrollToBottom: Boolean)
    fun showHintChapter(hintChapterModel: HintChapterModel?)
    fun hideTyping()
    fun updateProgress(varReplace: Boolean, nodeIndex: Int, curVarIndex: Int)
    fun addOtherMessage(record: OtherBaseModel?, roleInfo: RoleInfo?)
    fun showRole(roleInfo: RoleInfo?)
    fun addSelfMessage(selfTextModel: SelfTextModel?, showRole: Boolean)
    fun restoreScript(scriptModel: ScriptInitModel?, scrollToLatest: Boolean)
    fun clearChat()
    fun updateChatItem(chatItem: BaseChatItemModel?)
    fun removeItem(removeIndex: Int)
    fun showStatus(visible: Boolean, text: String?)
    fun scrollToBottom()
    fun scrollToLatest()
    fun setInputEnabled(enable: Boolean)
    fun addChatItem(chatItem: BaseChatItemModel?)
    val curIndex: Int
    val curIsSelected: Boolean
    fun isScriptRunning(): Boolean
    fun isPaused(): Boolean
    fun hasMoreChat(): Boolean
    val bgImageView: BlurBgImageView
    fun showGuide()
    fun refreshList()
    fun setCurrentRange(start: Int, end: Int)
    fun notifyItemChanged(position: Int)
    fun onScriptPassed()
    fun isChatReady(): Boolean
    fun hideLoadingState()
    fun isInputIdle(): Boolean
    fun hideLoadingView()
    fun showEmptyView()
    fun onChatLoaded()
    fun stopLoadingAnim()
    fun showEmptyState(message: String, retry: Boolean, iconRes: Int)
    fun showErrorTip(message: String?)
    fun onModeChanged(immerse: Boolean)
}
