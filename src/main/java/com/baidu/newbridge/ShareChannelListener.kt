/*
 * Receives the tapped channel's type, the value of ShareChannel.getChannelType.
 */
package com.baidu.newbridge

/**
 * Told which channel of the share panel was tapped.
 */
interface ShareChannelListener {
    fun onChannelClick(channel: Int)
}
