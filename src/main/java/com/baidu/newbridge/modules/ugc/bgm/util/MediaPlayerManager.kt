/*
 * Plays one background music preview at a time through a single ExoPlayer that is built lazily on
 * the first play and freed by release. position holds the row being played, or -1 for none. Every
 * event is gated on it, and it is cleared before the listener hears, so a row ends with at most
 * one of onStop, onComplete or onError. play stops the previous row first, so its onStop comes
 * before the new onPlay.
 */
package com.baidu.newbridge.modules.ugc.bgm.util

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.baidu.newbridge.PlayerCallback

/**
 * Previews one piece of background music at a time on the music page. The listener hears about the
 * list row being played: onPlay when a row starts, onStop when it is stopped, onComplete at its
 * end and onError when it cannot be played.
 */
object MediaPlayerManager {
    val instance: MediaPlayerManager
        get() = this

    private var player: ExoPlayer? = null
    private var listener: PlayerCallback? = null
    private var position = -1

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_ENDED && position >= 0) {
                val ended = position
                position = -1
                listener?.onComplete(ended)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            if (position >= 0) {
                val failed = position
                position = -1
                player?.stop()
                listener?.onError(failed, error.errorCode, 0)
            }
        }
    }

    fun setListener(listener: PlayerCallback?) {
        this.listener = listener
    }

    /**
     * Stops whatever plays and starts url for the given row.
     */
    fun play(context: Context, url: String, position: Int) {
        stop()
        // Built on the application context so the long-lived player holds no activity; the
        // listener is added once, at build.
        val exoPlayer = player ?: ExoPlayer.Builder(context.applicationContext).build().also {
            it.addListener(playerListener)
            player = it
        }
        this.position = position
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        // onPlay fires as soon as playback is requested, before the media has loaded.
        listener?.onPlay(position)
    }

    fun stop() {
        val exoPlayer = player ?: return
        if (position < 0) {
            return
        }
        val stopped = position
        position = -1
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        listener?.onStop(stopped)
    }

    /**
     * Frees the player when the music page closes.
     */
    fun release() {
        stop()
        // After release the next play builds a new player, and the listener must be set again.
        player?.release()
        player = null
        listener = null
    }
}
