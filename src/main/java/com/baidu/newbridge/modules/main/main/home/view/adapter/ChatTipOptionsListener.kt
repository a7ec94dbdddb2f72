/*
 * Answers a chat item's tip-popup queries and actions by forwarding each one to the adapter's
 * chatCallback. The callback is read on every call, so one set later still takes effect. While it
 * is null, the nullable queries return null and the actions do nothing.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter

import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.view.pop.OnTipOptionsListener

class ChatTipOptionsListener(
    private val chatAdapter: IBaseChatChatAdapter<*>,
) : OnTipOptionsListener {

    /**
     * Turns a missing callback or a null answer into false, unlike the other queries.
     */
    override fun isPreview(): Boolean {
        return chatAdapter.chatCallback?.isPreview() == true
    }

    override fun checkIsNewOtherText(item: BaseChatItemModel?): Boolean? {
        return chatAdapter.chatCallback?.checkIsNewOtherText(item)
    }

    override fun isLastMsg(item: BaseChatItemModel?): Boolean? {
        return chatAdapter.chatCallback?.isLastMsg(item)
    }

    override fun onHuiSu(item: BaseChatItemModel?, top: Boolean): Boolean? {
        return chatAdapter.chatCallback?.onHuiSu(item, top)
    }

    /**
     * A null item is dropped here rather than forwarded.
     */
    override fun onRewrite(item: OtherTextModel?) {
        item?.let {
            chatAdapter.chatCallback?.onRewrite(it)
        }
    }

    override fun getStoryVersion(): String? {
        return chatAdapter.chatCallback?.getStoryVersion()
    }

}
