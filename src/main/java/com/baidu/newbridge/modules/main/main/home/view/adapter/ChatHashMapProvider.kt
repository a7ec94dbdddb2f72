/*
 * Gives chat item views their trace data by asking the adapter's chatCallback, and returns null
 * when no callback is set.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter

import com.baidu.newbridge.HashMapProvider
import java.util.HashMap

class ChatHashMapProvider(
    private val chatAdapter: IBaseChatChatAdapter<*>,
) : HashMapProvider {

    override fun traceMap(): HashMap<String, Any?>? {
        return chatAdapter.chatCallback?.traceMap()
    }

}
