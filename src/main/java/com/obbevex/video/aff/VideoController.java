/*
 * Wraps a video view in a custom layout with a cover image, play/pause, a seek bar with time
 * labels, a mute button and fullscreen/rotate buttons. initView inflates the layout, puts the
 * video view inside the container and wires the buttons, seek bar and player callbacks to shared
 * listener fields; a caller then uses setVideoSource and togglePlay. One Handler drives two
 * message types: 1 refreshes progress once a second while playing, and 2 shows or hides the
 * controls, usually posted 3 seconds after they appear. Player callbacks and user actions share
 * currentPosition, duration, stopped and startAfterSeek, so seek-and-resume depends on the order
 * in which these are set.
 */
package com.obbevex.video.aff;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.video.view.UniVideoView;
import com.baidu.newbridge.ActivityHelper;
import com.baidu.newbridge.ContextHelper;
import com.baidu.newbridge.OnConfigChangeListener;
import com.baidu.newbridge.ScreenUtil;
import com.baidu.newbridge.TimeFormatUtil;
import com.baidu.newbridge.VideoDrawables;
import com.baidu.newbridge.VideoIds;
import com.baidu.newbridge.VideoLayouts;
import com.facebook.drawee.view.SimpleDraweeView;

public class VideoController extends FrameLayout {
    /**
     * Video width scaled to containerHeight with the aspect ratio kept, computed once in
     * setVideoHW.
     */
    private int scaledVideoWidth;
    private int videoHeight;
    private boolean fullscreen = false;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private ImageView fullscreenButton;
    private LinearLayout videoContainer;
    private ProgressBar loadingBar;
    private ImageView playButton;
    private ImageView rotateButton;
    private ImageView volumeButton;
    private RelativeLayout controlPanel;
    private View rootView;
    private LinearLayout titleBar;
    private UniVideoView videoView;
    public int halfScreenWidth;
    private ActivityHelper activityHelper;
    private float lastTouchX = -1;
    private float lastTouchY = -1;
    /**
     * Last known playback position in milliseconds, set by updateProgress, seek-bar drags and
     * onSaveInstanceState; togglePlay treats a value above zero as "resume" rather than "start".
     */
    private int currentPosition = 0;
    /**
     * Highest position seen so far; updateProgress only ever raises it.
     */
    private int historyPosition = 0;
    /**
     * Used by the seek-bar drag mapping until updateProgress first reads the real duration.
     */
    private int duration = 1000;
    /**
     * Set by seekAndResume and consumed once by the seek-complete listener, which starts playback
     * and clears it.
     */
    private boolean startAfterSeek;
    private boolean pauseOnPrepared;
    private Context context;
    public int screenHeight;
    private int containerHeight;
    private ContextHelper contextHelper;
    private int screenWidthCache;
    private MediaPlayer mediaPlayer;
    /**
     * True until togglePlay starts playback, and set again on pausePlayback, completion and error;
     * seekAndResume does nothing while it is true.
     */
    private boolean stopped = true;
    private SimpleDraweeView coverImage;
    private String videoPath;
    /**
     * Created without a Looper, so it is bound to the looper of the thread that constructs the
     * view.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (videoView == null) {
                        return;
                    }
                    updateProgress();
                    // Reschedules itself every second; the loop ends only when message 1 is
                    // removed (pause, completion) or videoView is null.
                    uiHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    // With false this toggles: visible controls are hidden, while hidden controls
                    // are shown with a fresh 3-second hide timer, which is what tapping the video
                    // relies on.
                    setControlsVisible(false);
                    break;
            }
        }
    };

    /**
     * Caller-supplied listener, run after the internal click handling.
     */
    private View.OnClickListener userClickListener;
    private boolean paused;

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * The listener fields are initialized before the constructor body runs, so they are already
     * non-null when initView calls this.
     */
    private void bindListeners() {
        playButton.setOnClickListener(clickListener);
        fullscreenButton.setOnClickListener(clickListener);
        videoView.setOnClickListener(clickListener);
        videoContainer.setOnClickListener(clickListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnErrorListener(errorListener);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        volumeButton.setOnClickListener(clickListener);
        rotateButton.setOnClickListener(clickListener);
    }

    private void updatePlayIcon(boolean playing) {
        if (playing) {
            playButton.setImageResource(VideoDrawables.ic_pause);
        } else {
            playButton.setImageResource(VideoDrawables.ic_play);
        }
    }

    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false lets MediaPlayer also call the completion listener, which resets the
            // view and reloads the source.
            stopped = true;
            return false;
        }
    };

    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // The spinner is hidden once the first frame renders or buffering ends.
                    loadingBar.setVisibility(GONE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    loadingBar.setVisibility(VISIBLE);
                    break;
            }
            return true;
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopped = true;
            // Stops the progress loop and the auto-hide timer so the controls stay visible at the
            // end.
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(2);
            controlPanel.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
            coverImage.setVisibility(VISIBLE);
            // Rewinds, resets the UI to zero, then reloads the stored path and cover so the cover
            // image shows again and the next play starts fresh.
            videoView.seekTo(0);
            playButton.setImageResource(VideoDrawables.ic_play);
            currentPosition = 0;
            seekBar.setProgress(0);
            currentTimeText.setText(TimeFormatUtil.formatTime(currentPosition));
            videoView.stopPlayback();
            setVideoSource(videoPath, coverUrl);
        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Kept so the mute button can change the volume later.
            mediaPlayer = mp;
            // Applies the mute state the user may have chosen before the player was ready.
            if (volumeButton.isSelected()) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
            setVideoHW(mp);
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // The multiplication and division are integer, so the result is truncated
                    // before the float: max 100 and percent 37 give 37.
                    float capacity = seekBar.getMax() * percent / 100;
                    seekBar.setSecondaryProgress((int) capacity);
                }
            });
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // Only a seek started by seekAndResume restarts playback here; seeks from a
                    // drag alone do not.
                    if (startAfterSeek) {
                        videoView.start();
                        startAfterSeek = false;
                    }
                }
            });
            if (pauseOnPrepared) {
                pause();
                pauseOnPrepared = false;
            }
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // pause also removes messages 1 and 2, so the progress loop cannot overwrite the
                // thumb while dragging; unlike pausePlayback it leaves stopped unchanged.
                pause();
                if (videoView != null) {
                    // Maps the bar position to milliseconds: progress 25, duration 200000 and max
                    // 100 give 25 * 200000 / 100 = 50000.
                    currentPosition = progress * duration / VideoController.this.seekBar.getMax();
                    videoView.seekTo(currentPosition);
                    currentTimeText.setText(TimeFormatUtil.formatTime(currentPosition));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels auto-hide so the controls stay visible during the drag.
            uiHandler.removeMessages(2);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            uiHandler.sendEmptyMessageDelayed(2, 3000);
            // Resumes from the dragged position, but only if playback had been started; a drag
            // before the first play just moves the position.
            VideoController.this.seekAndResume();
        }
    };

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == VideoIds.play_button) {
                togglePlay();
            } else if (id == VideoIds.fullscreen_button) {
                // screenWidthCache is non-zero only after setVideoHW has seen real video
                // dimensions, so fullscreen is refused with a short centered toast until then.
                if (screenWidthCache != 0) {
                    toggleOrientation();
                } else {
                    Toast toast = Toast.makeText(context, "正在缓冲中，请稍后再操作", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else if (id == VideoIds.video_view || id == VideoIds.video_container) {
                // Dropping any pending hide and sending message 2 at once toggles the controls
                // immediately.
                uiHandler.removeMessages(2);
                uiHandler.sendEmptyMessage(2);
            } else if (id == VideoIds.volume_button) {
                //音量
                final boolean selected = volumeButton.isSelected();
                // The selected state doubles as the mute flag, and the prepared listener reads it
                // too.
                volumeButton.setSelected(!selected);
                if (mediaPlayer != null) {
                    if (volumeButton.isSelected()) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                }
            } else if (id == VideoIds.rotate_button) {
                // Rotate only acts in fullscreen, where toggling returns to portrait.
                if (fullscreen) {
                    toggleOrientation();
                }
            }
            if (userClickListener != null) {
                userClickListener.onClick(view);
            }
        }
    };

    private String coverUrl;

    private void initView() {
        // Passing this as root attaches the inflated layout to this FrameLayout; the video view is
        // inflated without a parent so it can be added to the container.
        rootView = LayoutInflater.from(context).inflate(VideoLayouts.video_controller, this);
        videoView = (UniVideoView) LayoutInflater.from(context).inflate(VideoLayouts.video_view, null);
        videoContainer = (LinearLayout) rootView.findViewById(VideoIds.video_container);
        controlPanel = (RelativeLayout) rootView.findViewById(VideoIds.control_panel);
        currentTimeText = (TextView) rootView.findViewById(VideoIds.current_time);
        seekBar = (SeekBar) rootView.findViewById(VideoIds.seek_bar);
        durationText = (TextView) rootView.findViewById(VideoIds.duration);
        fullscreenButton = (ImageView) rootView.findViewById(VideoIds.fullscreen_button);
        titleBar = (LinearLayout) rootView.findViewById(VideoIds.title_bar);
        loadingBar = (ProgressBar) rootView.findViewById(VideoIds.loading);
        playButton = (ImageView) rootView.findViewById(VideoIds.play_button);
        coverImage = (SimpleDraweeView) rootView.findViewById(VideoIds.cover);
        rotateButton = (ImageView) rootView.findViewById(VideoIds.rotate_button);
        volumeButton = (ImageView) rootView.findViewById(VideoIds.volume_button);
        // Clears whatever the layout placed in the container so the video view is its only child.
        if (videoContainer.getChildCount() > 0) {
            videoContainer.removeAllViews();
        }
        videoContainer.addView(videoView);
        halfScreenWidth = ScreenUtil.getScreenWidth(context) / 2;
        screenHeight = ScreenUtil.getScreenHeight(context);
        // Assumes the context is an Activity; toggleOrientation makes the same cast.
        activityHelper = new ActivityHelper((Activity) context);
        contextHelper = new ContextHelper(context);

        bindListeners();
        seekBar.setMax(100);

        // Records the first measured height as containerHeight, which setVideoHW later uses as the
        // video height; the listener removes itself after its first callback.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (containerHeight == 0) {
                    containerHeight = getHeight();
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    /**
     * Unlike pause, this marks playback stopped and restores the play icon, so seekAndResume will
     * not restart it.
     */
    private void pausePlayback() {
        stopped = true;
        videoView.pause();
        updatePlayIcon(false);
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
    }


    /**
     * Sets the layout size of the control panel.
     */
    private void setContainerSize(int width, int height) {
        // Resizes only when the panel already has layout params from its parent.
        ViewGroup.LayoutParams params = controlPanel.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            controlPanel.requestLayout();
        }
    }

    /**
     * forceHide hides unconditionally; otherwise this toggles between hidden and shown.
     */
    private void setControlsVisible(boolean forceHide) {
        if (isControlsVisible() || forceHide) {
            controlPanel.setVisibility(GONE);
            playButton.setVisibility(GONE);
            uiHandler.removeMessages(2);
        } else if (controlPanel.getVisibility() == GONE) {
            controlPanel.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
            uiHandler.removeMessages(2);
            uiHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    private void updateProgress() {
        if (videoView == null) {
            return;
        }
        // Duration is re-read on every tick and also feeds the seek-bar drag mapping.
        duration = videoView.getDuration();
        durationText.setText(TimeFormatUtil.formatTime(duration));

        currentPosition = videoView.getCurrentPosition();
        if (historyPosition < currentPosition) {
            historyPosition = currentPosition;
        }
        currentTimeText.setText(TimeFormatUtil.formatTime(currentPosition));
        // With position 30000, duration 120000 and max 100 the bar is set to 30000 * 100 / 120000
        // = 25.
        seekBar.setProgress(seekBar.getMax() * currentPosition / duration);
    }

    private void startPlayback() {
        if (videoView == null) {
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        videoView.start();
        // The spinner stays until the info listener reports rendering start or buffering end.
        loadingBar.setVisibility(VISIBLE);
        coverImage.setVisibility(GONE);
    }

    private void toggleOrientation() {
        Activity activity = (Activity) context;
        if (this.fullscreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The flag flips right after the request, so it tracks the requested orientation, not the
        // current one.
        this.fullscreen = !this.fullscreen;
    }

    private void setVideoHW(MediaPlayer mp) {
        // screenWidthCache doubles as a done flag, so sizing runs at most once per controller.
        if (screenWidthCache != 0) {
            return;
        }
        int videoHeight = mp.getVideoHeight();
        int videoWidth = mp.getVideoWidth();
        if (videoWidth != 0 && videoHeight != 0) {
            screenWidthCache = ScreenUtil.getScreenWidth(getContext());
            this.videoHeight = containerHeight;
            // A 1280x720 video in a container 600 high gets width 1280 * 600 / 720 = 1066.
            this.scaledVideoWidth = videoWidth * this.videoHeight / videoHeight;
            videoView.setVideoSize(scaledVideoWidth, this.videoHeight);
            videoView.requestLayout();
            // The panel spans the screen width at the video height.
            setContainerSize(screenWidthCache, this.videoHeight);
        }
    }

    public void togglePlay() {
        if (videoView == null) {
            return;
        }
        boolean playing = videoView.isPlaying();
        if (playing) {
            pausePlayback();
        } else {
            // A position above zero means a resume: start directly and hide the cover; otherwise
            // startPlayback checks the path and shows the spinner.
            if (currentPosition > 0) {
                videoView.start();
                coverImage.setVisibility(GONE);
            } else {
                startPlayback();
            }
            stopped = false;
            updatePlayIcon(true);
            // Controls auto-hide after 3 seconds and the progress loop starts at once.
            uiHandler.sendEmptyMessageDelayed(2, 3000);
            uiHandler.sendEmptyMessage(1);
        }
    }

    protected boolean isControlsVisible() {
        return controlPanel.getVisibility() == VISIBLE;
    }

    public void seekAndResume() {
        // Resumes only when playback was started and a position past zero is known.
        if (videoView == null || currentPosition <= 0 || stopped) {
            return;
        }
        // Set before seekTo so the seek-complete listener sees it when the seek finishes.
        startAfterSeek = true;
        uiHandler.sendEmptyMessage(1);
        setControlsVisible(true);
        startPlayback();
        videoView.seekTo(currentPosition);
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
        paused = true;
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
    }

    public void setVideoSource(String videoPath, String coverUrl) {
        if (videoView == null) {
            return;
        }
        // The stored path and cover let the completion listener reload the same source.
        this.videoPath = videoPath;
        this.coverUrl = coverUrl;
        videoView.setVideoPath(videoPath);
        if (TextUtils.isEmpty(coverUrl)) {
            coverImage.setVisibility(GONE);
        } else {
            coverImage.setImageURI(coverUrl);
            coverImage.setVisibility(VISIBLE);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getHistoryPosition() {
        return historyPosition;
    }

    public OnConfigChangeListener getOnConfigChangeListener() {
        return null;
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Captures the live position before state is saved, and only while playing.
        if (videoView != null && videoView.isPlaying()) {
            currentPosition = videoView.getCurrentPosition();
            stopped = false;
        }
        return super.onSaveInstanceState();
    }

    public void setOnConfigChangeListener(OnConfigChangeListener configChangeListener) {

    }

    public void setTitle(String title) {
        if (titleBar == null) {
            return;
        }
        // The title view inside the title bar is filled in and made visible.
        TextView view = (TextView) titleBar.findViewById(VideoIds.title);
        view.setText(title);
        view.setVisibility(VISIBLE);
    }

    public void setViewClickListener(OnClickListener clickListener) {
        userClickListener = clickListener;
    }
}
