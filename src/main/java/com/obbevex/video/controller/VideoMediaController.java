/*
 * Overlays playback controls on a video: play/pause, a seek bar with current and total time,
 * volume and full-screen toggles, a title, a loading spinner and an end panel with replay and
 * share. It drives its own MediaPlayer, created when the views are inflated, and is linked to a
 * VideoPlayer that shows the video surface, reports preparation, buffering and completion through
 * the public methods here, and resizes itself when the screen listener fires. A Handler hides the
 * title and controls 2000 ms after interactions and refreshes progress once a second. Each button
 * click, after its action, tags the view with a VideoTag type and passes it to the optional
 * outside click listener.
 */
package com.obbevex.video.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.newbridge.R;
import com.baidu.newbridge.ScreenChangeListener;
import com.baidu.newbridge.TimeFormatUtil;

public class VideoMediaController extends RelativeLayout {
    private ImageView replayButton;
    private ImageView shareButton;
    private RelativeLayout endPanel;
    private LinearLayout controlBar;
    private SeekBar seekBar;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView durationView;
    private ImageView exitFullScreenButton;
    private ImageView playButton;
    private ImageView volumeButton;
    private ImageView fullScreenButton;
    private ProgressBar loadingProgress;
    private VideoPlayer videoPlayer;
    private View.OnClickListener viewClickListener;
    private MediaPlayer mediaPlayer;
    /**
     * Set only by pausePlayback and cleared when play resumes, so onPlayClick can tell a user
     * pause from a finished or not-yet-started video.
     */
    private boolean paused;
    /**
     * True after completion when the end panel is disabled; makes the next play click replay from
     * the start instead of resuming.
     */
    private boolean ended = false;
    /**
     * Package-visible switch read by onCompletion: when true, the end panel with replay and share
     * replaces the control bar at completion.
     */
    boolean endPanelEnabled = false;
    /**
     * Video width over height as passed to setScale; toggleOrientation will not rotate a portrait
     * screen to landscape while this is below 1.
     */
    private float scale = 1.0f;
    public VideoMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Always reports the touch as handled; bound to the end panel so taps on it don't reach this
     * view's own touch listener, which would toggle the controls.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Restarts from zero before notifying the outside listener, so the listener sees the video
     * already replaying.
     */
    private void onReplayClick(View v) {
        replay();
        if (viewClickListener != null) {
            v.setTag(VideoTag.REPLAY.type);
            viewClickListener.onClick(v);
        }
    }

    private void onShareClick(View v) {
        if (viewClickListener != null) {
            v.setTag(VideoTag.SHARE.type);
            viewClickListener.onClick(v);
        }
    }

    /**
     * Chooses among four cases: playing pauses; a user pause resumes in place and restarts the
     * progress loop; a finished video replays from zero; otherwise playback has not begun, so the
     * video surface is shown and the player shows the loading spinner. Every non-pause case
     * switches the icon to pause and clears ended.
     */
    private void onPlayClick(View v) {
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
            if (viewClickListener != null) {
                v.setTag(VideoTag.PAUSE.type);
                viewClickListener.onClick(v);
            }
        } else {
            if (paused) {
                mediaPlayer.start();
                restartHideTimers();
                updateProgress();
                paused = false;
            } else if (ended) {
                replay();
            } else {
                videoPlayer.setVideoViewVisibility(VISIBLE);
            }
            playButton.setImageResource(R.drawable.video_pause_button_icon);
            ended = false;
            if (viewClickListener != null) {
                v.setTag(VideoTag.PLAY.type);
                viewClickListener.onClick(v);
            }
        }
    }

    /**
     * The volume button's selected state is the mute flag: selected sets both channel volumes to
     * 0, deselected back to 1. Nothing happens while the player is null.
     */
    private void onVolumeClick(View v) {

        if (mediaPlayer != null) {
            volumeButton.setSelected(!volumeButton.isSelected());
            if (volumeButton.isSelected()) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
            if (viewClickListener != null) {
                v.setTag(VideoTag.VOICE.type);
                viewClickListener.onClick(v);
            }
            restartHideTimers();
        }
    }

    /**
     * Flips the selected state first, because updateFullScreenState reads it to choose icons and
     * tell the screen listener whether full screen is on.
     */
    private void onFullScreenClick(View view) {
        fullScreenButton.setSelected(!fullScreenButton.isSelected());
        updateFullScreenState(toggleOrientation());
        restartHideTimers();
        if (viewClickListener != null) {
            view.setTag(VideoTag.FULL_SCREEN.type);
            viewClickListener.onClick(view);
        }
    }

    /**
     * Acts only while full screen is on, so a tap when already out of full screen changes neither
     * the orientation nor the listener.
     */
    private void onExitFullScreenClick(View view) {
        if (fullScreenButton.isSelected()) {
            fullScreenButton.setSelected(false);
            updateFullScreenState(toggleOrientation());
            restartHideTimers();
        }
    }

    /**
     * resetProgress hides the end panel, zeros the displays and seeks to 0 before start, so
     * playback begins from the start.
     */
    private void replay() {
        ended = false;
        resetProgress();
        mediaPlayer.start();
    }

    /**
     * Clearing every pending message stops both the hide timers and the once-a-second progress
     * loop, so the controls stay shown and the time freezes while paused.
     */
    private void pausePlayback() {
        cancelPendingMessages();
        mediaPlayer.pause();
        playButton.setImageResource(R.drawable.video_play_button_icon);
        paused = true;
        setControlsVisible(true);
    }

    /**
     * The title, play button and control bar always move together; the spinner and end panel are
     * left alone.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            titleView.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
            controlBar.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
            playButton.setVisibility(GONE);
            controlBar.setVisibility(GONE);
        }
    }

    /**
     * Reads the current configuration: landscape requests portrait, portrait requests landscape
     * only when scale is at least 1, and any other case requests nothing. For example a 9:16 video
     * (scale 0.5625) on a portrait screen stays portrait. Returns the orientation it asked for, or
     * the current one.
     */
    private int toggleOrientation() {
        Activity videoActivity = (Activity) getContext();
        int newState = getContext()
                .getResources()
                .getConfiguration().orientation;

        if (Configuration.ORIENTATION_LANDSCAPE == newState) {
            videoActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            newState = 1;
        } else if (Configuration.ORIENTATION_PORTRAIT == newState && scale >= 1) {
            videoActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            newState = Configuration.ORIENTATION_LANDSCAPE;
        }
        return newState;
    }


    /**
     * Removing before sending keeps at most one pending hide message of this kind, so each call
     * restarts the 2000 ms countdown instead of adding another.
     */
    private void scheduleHideControls() {
        handler.removeMessages(MSG_HIDE_CONTROL);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, HIDE_TIMEOUT_MS);
    }

    private void scheduleHideTitle() {
        handler.removeMessages(MSG_HIDE_TITLE);
        handler.sendEmptyMessageDelayed(MSG_HIDE_TITLE, HIDE_TIMEOUT_MS);
    }

    private static final int MSG_HIDE_TITLE = 0;
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_HIDE_CONTROL = 2;
    private static final int HIDE_TIMEOUT_MS = 2000;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * builds this view. A title message hides only the title, a control message hides title, play
     * button and control bar, and a progress message refreshes time and seek bar.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_TITLE:
                    titleView.setVisibility(GONE);
                    return;
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    return;
                case MSG_HIDE_CONTROL:
                    setControlsVisible(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Derives the icons and the exit button's visibility from the full-screen button's selected
     * state, then reports that state to the screen listener; the player's listener resizes the
     * layout in response.
     */
    public void updateFullScreenState(int orientation) {
        if (fullScreenButton.isSelected()) {
            exitFullScreenButton.setVisibility(VISIBLE);
            fullScreenButton.setImageResource(R.drawable.video_cancel_full_screen_button_icon);
        } else {
            exitFullScreenButton.setVisibility(GONE);
            fullScreenButton.setImageResource(R.drawable.video_full_screen_button_icon);
        }
        if (screenChangeListener != null) {
            screenChangeListener.onScreenChanged(fullScreenButton.isSelected());
        }

    }

    /**
     * Called after interactions so the title and the controls vanish two seconds after the most
     * recent one.
     */
    private void restartHideTimers() {
        scheduleHideTitle();
        scheduleHideControls();
    }

    /**
     * Called once from initViews, after every view has been found.
     */
    private void bindListeners() {
        // A touch-down toggles the controls only once the player has reported prepared; the
        // listener returns true for every touch, so this view consumes them all.
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && videoPlayer.prepared) {
                setControlsVisible(controlBar.getVisibility() != VISIBLE);
            }
            return true;
        });

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        endPanel.setOnTouchListener((v, event)
            -> consumeTouch(v, event));
        replayButton.setOnClickListener(this::onReplayClick);
        playButton.setOnClickListener(this::onPlayClick);
        fullScreenButton.setOnClickListener(this::onFullScreenClick);
        volumeButton.setOnClickListener(this::onVolumeClick);
        exitFullScreenButton.setOnClickListener(this::onExitFullScreenClick);
        shareButton.setOnClickListener(this::onShareClick);
    }

    /**
     * Starts playback, swaps the spinner for the hidden pause icon, shows the duration and starts
     * the progress loop that updateProgress then keeps alive.
     */
    public void onPrepared() {

        mediaPlayer.start();
        setPbLoadingVisibility(GONE);
        playButton.setVisibility(GONE);
        playButton.setImageResource(R.drawable.video_pause_button_icon);
        restartHideTimers();
        setDuration(mediaPlayer.getDuration());
        updateProgress();

    }

    /**
     * Removes all three message kinds; after this nothing hides the controls or advances the time
     * until a timer is restarted or updateProgress runs.
     */
    public void cancelPendingMessages() {
        handler.removeMessages(MSG_HIDE_TITLE);
        handler.removeMessages(MSG_HIDE_CONTROL);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    public void resetProgress() {
        endPanel.setVisibility(GONE);
        currentTimeView.setText("00:00");
        seekBar.setProgress(0);
        // Seeking the player as well as the bar keeps the shown 00:00 in step with playback.
        mediaPlayer.seekTo(0);
        restartHideTimers();
    }

    public void showLoading() {
        playButton.setVisibility(GONE);
        loadingProgress.setVisibility(VISIBLE);
    }

    /**
     * With the end panel enabled, completion shows the title and the panel and hides the play
     * controls; otherwise it keeps the controls shown with a play icon and sets ended so the next
     * play click replays.
     */
    public void onCompletion() {
        if (endPanelEnabled) {
            titleView.setVisibility(VISIBLE);
            endPanel.setVisibility(VISIBLE);
            controlBar.setVisibility(GONE);
            playButton.setVisibility(GONE);
        } else {
            ended = true;
            controlBar.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
            playButton.setImageResource(R.drawable.video_play_button_icon);
        }
    }

    /**
     * Shows the position as text and sets the bar to the percentage played, e.g. 30000 ms of
     * 120000 ms gives 25. It then posts itself again after 1000 ms, which forms the once-a-second
     * loop; a zero duration returns before posting and so ends the loop.
     */
    public void updateProgress() {
        int timeMs = mediaPlayer.getCurrentPosition();
        String timeString = TimeFormatUtil.formatTime(timeMs);
        currentTimeView.setText(timeString);
        int totalTimeMs = mediaPlayer.getDuration();
        if (totalTimeMs == 0) {
            return;
        }
        int progress = timeMs * 100 / totalTimeMs;
        seekBar.setProgress(progress);

        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000L);
    }

    /**
     * Receives the buffered percentage from the player's buffering callback; it shares the bar's 0
     * to 100 scale with the play position.
     */
    public void setBufferProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }


    /**
     * Returns 0 when there is no player.
     */
    public long getCurrentTime() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    /**
     * Order matters: the layout must be inflated before the views are looked up, and resetViews
     * and bindListeners need every view found.
     */
    private void initViews() {
        mediaPlayer = new MediaPlayer();
        View.inflate(getContext(), R.layout.video_media_controller_layout, this);
        loadingProgress = findViewById(R.id.pbLoading);
        replayButton = findViewById(R.id.video_replay_button);
        shareButton = findViewById(R.id.video_share_button);
        endPanel = findViewById(R.id.media_end_panel);
        titleView = findViewById(R.id.video_title_view);
        playButton = findViewById(R.id.video_play_button);
        currentTimeView = findViewById(R.id.play_time);
        durationView = findViewById(R.id.total_time);
        fullScreenButton = findViewById(R.id.full_screen_button);
        controlBar = findViewById(R.id.controll_bar);
        seekBar = findViewById(R.id.play_pregress);
        volumeButton = findViewById(R.id.volume);
        exitFullScreenButton = findViewById(R.id.cancel_full_screen);
        resetViews();
        bindListeners();
    }

    /**
     * Puts the controls in their idle state: title and play icon shown, spinner, control bar and
     * end panel hidden, time text and both bar progresses at zero.
     */
    public void resetViews() {
        titleView.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        playButton.setImageResource(R.drawable.video_play_button_icon);
        loadingProgress.setVisibility(GONE);
        controlBar.setVisibility(GONE);
        endPanel.setVisibility(GONE);
        currentTimeView.setText("00:00");
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    /**
     * Also resets the current time text to 00:00.
     */
    public void setDuration(int totalTimeMs) {
        String totalTimeText = TimeFormatUtil.formatTime(totalTimeMs);
        durationView.setText(totalTimeText);
        currentTimeView.setText("00:00");

    }

    /**
     * When false this only deselects the button; the icon and exit button keep whatever state they
     * had.
     */
    public void setFullScreenPlay(boolean isFullScreen) {
        fullScreenButton.setSelected(isFullScreen);
        if (isFullScreen) {
            exitFullScreenButton.setVisibility(VISIBLE);
            fullScreenButton.setImageResource(R.drawable.video_cancel_full_screen_button_icon);
        }
        restartHideTimers();

    }

    /**
     * Restarts the hide timers so controls shown during buffering still hide two seconds
     * afterwards.
     */
    public void setPbLoadingVisibility(int visibility) {
        loadingProgress.setVisibility(visibility);
        restartHideTimers();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    private ScreenChangeListener screenChangeListener;

    public void setScreenChangeListener(ScreenChangeListener screenChangeListener) {
        this.screenChangeListener = screenChangeListener;
    }

    public void setTitle(String aboveVideoTips) {
        titleView.setText(aboveVideoTips);
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void setViewClickListener(View.OnClickListener mVideoViewClickListener) {
        viewClickListener = mVideoViewClickListener;

    }

    /**
     * Dragging pauses playback and stops the progress loop so the thumb isn't pulled back while
     * the user moves it.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mediaPlayer.pause();
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        // Maps the bar percentage back onto the duration, e.g. 25 of 120000 ms seeks to 30000 ms,
        // then hides the play button, starts playback and restarts the progress loop.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            int duration = videoPlayer.mediaPlayer.getDuration();
            int position = (int) ((duration * progress) / 100);
            videoPlayer.mediaPlayer.seekTo(position);
            playButton.setImageResource(R.drawable.video_pause_button_icon);
            playButton.setVisibility(GONE);
            mediaPlayer.start();
            updateProgress();
        }
    };

}
