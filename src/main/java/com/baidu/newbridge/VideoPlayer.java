/*
 * Each playWithLoop call stores the request and prepares the MediaPlayer asynchronously;
 * onPrepared then applies the pending seek and starts playback, and a later call reuses the same
 * player through reset(). Every start goes through startIfAllowed, which waits until preparation
 * is done and, for music, first asks MediaPlayListener.canPlay. The started flag separates the
 * first start of a source (onStart, onPlayStart) from later resumes (onResume). release() is the
 * single way out, reached from a completion without loop, any player error or a failed setup.
 */
package com.baidu.newbridge;

import android.media.MediaPlayer;
import android.view.Surface;

/**
 * 剧本背景的视频/音乐播放器，包一个MediaPlayer。
 * 时间参数：名字带 Seconds 的为秒，其余(seekTo、resumeAt)为毫秒。
 * 非循环播放结束或出错时释放MediaPlayer并回调onRelease，之后这个播放器不再使用。
 */
public class VideoPlayer {

    private MediaPlayer mediaPlayer;
    private boolean videoMode;
    private boolean audioMode;
    private Surface surface;
    private String path;
    private boolean loop;
    private int loopStartSeconds;
    /**
     * True from onPrepared until release(); seeks and starts made before that are held back until
     * preparation finishes.
     */
    private boolean prepared;
    /**
     * Whether the current source has started once. It decides between onStart and onResume, and
     * whether release() reports onStop.
     */
    private boolean started;
    /**
     * Whether onPrepared should start playback. playWithLoop and a held-back start set it; pause()
     * clears it.
     */
    private boolean playWhenPrepared;
    /**
     * Seek to apply in onPrepared, in milliseconds; -1 means no seek.
     */
    private int pendingSeekMs = -1;
    /**
     * Kept so that a player created or reset later gets the same volume.
     */
    private float volume = 1f;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayerCallback playerCallback;
    private MediaPlayListener mediaPlayListener;

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public void setAudioMode(boolean audioMode) {
        this.audioMode = audioMode;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // Outside video mode the surface is only stored, and playWithLoop also attaches it only in
        // video mode.
        if (videoMode && mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setPlayerCallback(MediaPlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void setOnMediaPlayListener(MediaPlayListener mediaPlayListener) {
        this.mediaPlayListener = mediaPlayListener;
    }

    /**
     * 从seekSeconds开始播放一次
     *
     * @param startSeconds 之后重新开始播放时的起点
     */
    public void play(String path, int seekSeconds, int startSeconds) {
        playWithLoop(path, false, seekSeconds, startSeconds);
    }

    /**
     * 从seekSeconds开始播放，loop为true时每次播完回到startSeconds继续
     */
    public void playWithLoop(String path, boolean loop, int seekSeconds, int startSeconds) {
        this.path = path;
        this.loop = loop;
        this.loopStartSeconds = startSeconds;
        this.prepared = false;
        this.started = false;
        this.playWhenPrepared = true;
        // A start of 0 seconds or less sets no seek, so playback begins at the start of the media:
        // 12 gives 12000 ms, 0 gives -1.
        this.pendingSeekMs = seekSeconds > 0 ? seekSeconds * 1000 : -1;
        boolean isNew = mediaPlayer == null;
        try {
            if (isNew) {
                mediaPlayer = new MediaPlayer();
                if (playerCallback != null) {
                    // onPrepare sees only a newly created player, never a reused one.
                    playerCallback.onPrepare(mediaPlayer);
                }
            } else {
                // 同一个播放器换资源：复用MediaPlayer，显示视频的surface保持不变
                mediaPlayer.reset();
            }
            MediaPlayer player = mediaPlayer;
            player.setDataSource(path);
            if (videoMode && surface != null) {
                player.setSurface(surface);
            }
            player.setVolume(volume, volume);
            player.setOnPreparedListener(this::onPrepared);
            player.setOnCompletionListener(this::onCompletion);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener; the player is released instead.
            player.setOnErrorListener((mp, what, extra) -> {
                release();
                return true;
            });
            // Preparation runs asynchronously, and everything after it happens in onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            // A bad path or player state makes the setup throw. The player is then released with
            // onRelease but no onStop, since started was reset above.
            release();
        }
    }

    private void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The seek runs before the listeners and the start, so playback begins at the requested
        // place.
        if (pendingSeekMs >= 0) {
            mp.seekTo(pendingSeekMs);
            pendingSeekMs = -1;
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        // A pause() made during preparation has cleared this flag; the player then stays paused at
        // the sought position.
        if (playWhenPrepared) {
            startIfAllowed(false);
        }
    }

    private void onCompletion(MediaPlayer mp) {
        if (loop) {
            // Looping restarts at loopStartSeconds, not at the first seek position, and no
            // listener is told about the wrap.
            mp.seekTo(loopStartSeconds * 1000);
            mp.start();
            return;
        }
        // Listeners hear about the end before release(), which then also reports onStop, because
        // the source had started.
        if (mediaPlayListener != null) {
            mediaPlayListener.onComplete(path);
        }
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
        release();
    }

    /**
     * 开始或继续播放；音乐先问监听能否播放，force为true时不问
     */
    private void startIfAllowed(boolean force) {
        // Before preparation the start is only remembered, and onPrepared tries again.
        if (mediaPlayer == null || !prepared) {
            playWhenPrepared = true;
            return;
        }
        // Only music asks the listener, while video plays as soon as it is prepared. A refusal
        // starts nothing and leaves the flags as they are.
        if (!force && audioMode && mediaPlayListener != null && !mediaPlayListener.canPlay(path)) {
            return;
        }
        // When the media is already playing, there is no start and no listener call.
        if (mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.start();
        // The first start of a source reports onPlayStart and onStart; every later start reports
        // onResume.
        if (!started) {
            started = true;
            if (playerCallback != null) {
                playerCallback.onPlayStart(mediaPlayer);
            }
            if (mediaPlayListener != null) {
                mediaPlayListener.onStart(path);
            }
        } else if (mediaPlayListener != null) {
            mediaPlayListener.onResume(path);
        }
    }

    private void pause() {
        // Cleared even before preparation, so a pause during preparation keeps onPrepared from
        // starting playback.
        playWhenPrepared = false;
        // onPause gets the position in milliseconds where playback stopped. Pausing a player that
        // is not playing reports nothing.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (mediaPlayListener != null) {
                mediaPlayListener.onPause(path, mediaPlayer.getCurrentPosition());
            }
        }
    }

    public void seekTo(int positionMs) {
        // Before preparation the position waits in pendingSeekMs and replaces any earlier one;
        // onPrepared skips a negative value.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(positionMs);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    /**
     * playing为true时从startSeconds播放，否则暂停
     */
    public void setPlayState(int startSeconds, boolean playing) {
        // Does nothing until playWithLoop has created a player.
        if (mediaPlayer == null) {
            return;
        }
        if (playing) {
            // Converts seconds to milliseconds and clamps negative values: -5 gives 0, 3 gives
            // 3000.
            seekTo(Math.max(startSeconds, 0) * 1000);
            startIfAllowed(false);
        } else {
            pause();
        }
    }

    /**
     * 跳到positionMs；play为true时接着播放(force为true时不问监听)，否则暂停
     */
    public void resumeAt(int positionMs, boolean play, boolean force) {
        if (mediaPlayer == null) {
            return;
        }
        // Unlike setPlayState, positionMs is already in milliseconds.
        seekTo(positionMs);
        if (play) {
            startIfAllowed(force);
        } else {
            pause();
        }
    }

    public void setVolume(float volume) {
        // Stored first, so a player created later gets the same volume.
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 释放MediaPlayer，回调onRelease
     */
    public void release() {
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        // Cleared before the callbacks run, so anything they call sees no player and returns
        // early, and a second release() does nothing.
        mediaPlayer = null;
        prepared = false;
        if (started && mediaPlayListener != null) {
            mediaPlayListener.onStop(path);
        }
        started = false;
        try {
            // An exception from the release itself is caught, so onRelease still runs.
            player.release();
        } catch (Exception e) {
        }
        if (playerCallback != null) {
            playerCallback.onRelease(player);
        }
    }
}
