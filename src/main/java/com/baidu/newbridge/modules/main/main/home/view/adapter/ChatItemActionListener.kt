/*
 * Passes an item's options click on to the adapter's chatCallback; nothing happens when no
 * callback is set.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter

import com.baidu.newbridge.ChatActionListener

class ChatItemActionListener(
    private val chatAdapter: IBaseChatChatAdapter<*>,
) : ChatActionListener {

    override fun onOptionsClick() {
        chatAdapter.chatCallback?.onOptionsClick()
    }

}
