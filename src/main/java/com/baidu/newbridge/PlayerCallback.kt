/*
 * Callbacks of a list player; onError also carries the player's what and extra codes.
 */
package com.baidu.newbridge

/**
 * Playback events of a list player; position is the list row being played.
 */
interface PlayerCallback {
    fun onPlay(position: Int)

    fun onPause(position: Int)

    fun onStop(position: Int)

    fun onError(position: Int, what: Int, extra: Int)

    fun onComplete(position: Int)
}
