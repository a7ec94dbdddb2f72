/*
 * Hosts the video's TextureView, a cover image and the VideoMediaController overlay, and lays them
 * out for inline or full-screen viewing. It holds MediaPlayer listener objects that pass
 * preparation, buffering, info, error and completion events on to the controller. Once prepared,
 * the video's size fixes the aspect ratio and the inline size of the texture view, and the cover
 * is hidden. Full-screen changes start in the controller, whose screen listener sets window flags
 * and resizes through applyFullScreen, then forwards the change to this class's own listener.
 */
package com.obbevex.video.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.newbridge.ImageHierarchy;
import com.baidu.newbridge.ImageHierarchyBuilder;
import com.baidu.newbridge.ImageTransform;
import com.baidu.newbridge.R;
import com.baidu.newbridge.ScreenChangeListener;
import com.baidu.newbridge.ScreenUtil;
import com.baidu.newbridge.VideoInfo;
import com.facebook.drawee.view.SimpleDraweeView;

public class VideoPlayer extends RelativeLayout {

    /**
     * When true, setVideoHW reapplies the full-screen layout once the video size is known.
     */
    private boolean fullScreen;
    /**
     * Inline display size in pixels computed by setVideoHW, not the video's own size; 0 until
     * then.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Video width over height, 1 until the player is prepared.
     */
    private float aspectRatio = 1f;
    private int screenWidth;
    private int screenHeight;
    private Surface surface;
    /**
     * The first nonzero laid-out height, used as the inline video height.
     */
    private int defaultHeight;
    private ScreenChangeListener screenChangeListener;
    /**
     * Set once the prepared callback runs; the controller ignores taps until then.
     */
    public boolean prepared;
    public VideoMediaController controller;
    private SimpleDraweeView coverImage;
    public MediaPlayer mediaPlayer;
    public TextureView textureView;

    public VideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Wraps each new SurfaceTexture in a Surface kept in the surface field and hands the video
     * info to onSurfaceReady.
     */
    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            VideoPlayer.this.surface = new Surface(surface);
            onSurfaceReady(getVideoInfo());
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        // Returning true lets the TextureView release the SurfaceTexture itself once it is
        // destroyed.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    /**
     * Buffering start shows the controller's spinner; buffering end or the first rendered frame
     * hides it. Every event is reported as handled.
     */
    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (controller != null) {
                        controller.setPbLoadingVisibility(View.VISIBLE);
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (controller != null) {
                        controller.setPbLoadingVisibility(View.GONE);
                    }
                    break;
            }
            return true;
        }
    };
    /**
     * Marks prepared before the controller starts playback, then sizes the view from the video's
     * dimensions.
     */
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            controller.onPrepared();
            setVideoHW(mp);
        }
    };


    /**
     * Every error is reported as unhandled, which tells MediaPlayer to call the completion
     * listener afterwards so the controller is informed.
     */
    private final MediaPlayer.OnErrorListener errorListener = (mp, what, extra) -> {
        if (controller != null) {
            controller.setPbLoadingVisibility(View.GONE);
        }
        return onError(mp, what, extra);
    };

    private static boolean onError(MediaPlayer mp, int what, int extra) {

        return false;
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            controller.onCompletion();
        }
    };

    /**
     * The percent goes straight to the seek bar's secondary progress.
     */
    private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            controller.setBufferProgress(percent);
        }
    };


    /**
     * Records the height from the first layout that yields a nonzero height; later layouts,
     * including full-screen ones, leave it unchanged.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (defaultHeight == 0) {
            defaultHeight = getHeight();
        }
    }

    /**
     * Builds a hierarchy with the given scale type when the cover image has none, otherwise
     * changes the existing one's scale type.
     */
    public void setImgScaleType(ImageTransform scaleType) {
        ImageHierarchy hierarchy = coverImage.getHierarchy();
        if (hierarchy == null) {
            /*占位图，想要什么排版方式可以再继续加，这里就加了一个缩放模式而已*/
            hierarchy = new ImageHierarchyBuilder(getResources())
                    .setScaleType(scaleType)
                    .build();
            coverImage.setHierarchy(hierarchy);
        } else {
            hierarchy.setScaleType(scaleType);
        }

    }

    /**
     * Besides the visibility change, asks the controller to hide its play button and show the
     * spinner while the video loads.
     */
    public void setVideoViewVisibility(int visibility) {
        textureView.setVisibility(visibility);
        if (controller != null) {
            controller.showLoading();
        }
    }

    public long getCurrentTime() {
        return controller != null ? controller.getCurrentTime() : 0;
    }

    private void onSurfaceReady(VideoInfo videoInfo) {

    }

    /**
     * Screen size is read once here and reused for every later size calculation. The controller's
     * screen listener is chained: this view resizes first, then its own listener hears the change.
     */
    private void initViews() {
        screenWidth = ScreenUtil.getScreenWidth(getContext());
        screenHeight = ScreenUtil.getScreenHeight(getContext());
        View.inflate(getContext(), R.layout.video_player_layout, VideoPlayer.this);
        textureView = findViewById(R.id.videoView);
        controller = findViewById(R.id.controller);
        coverImage = findViewById(R.id.coverImage);
        setImgScaleType(ImageTransform.DEFAULT);
        textureView.setVisibility(View.GONE);
        controller.setVideoPlayer(this);
        textureView.setSurfaceTextureListener(surfaceListener);
        controller.setScreenChangeListener(fullScreen -> {
            applyFullScreen(fullScreen);
            if (screenChangeListener != null) {
                screenChangeListener.onScreenChanged(fullScreen);
            }
        });
    }

    /**
     * Full screen swaps the force-not-fullscreen flag for the fullscreen flag and picks a target
     * size; a portrait video with aspect ratio 0.5 on a 1080-pixel-wide screen fills the width and
     * gets height 2160. Leaving full screen restores the flags, sets this view to screen width and
     * the stored inline height, or 400 dp before a size is known, and sizes the texture view back
     * to the inline size.
     */
    private void applyFullScreen(boolean fullScreen) {
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        if (fullScreen) {
            // 全屏
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int dstWidth;
            int dstHeight;
            if (aspectRatio < 1f && aspectRatio > 0) {
                //竖向
                dstWidth = screenWidth;
                dstHeight = (int) (dstWidth / aspectRatio);
            } else if (screenWidth == 0 || videoWidth == 0) {
                dstWidth = screenWidth;
                dstHeight = screenHeight;
            } else if (screenWidth / screenHeight > videoHeight / videoWidth) {
                dstHeight = screenHeight;
                dstWidth = (int) (dstHeight * aspectRatio);
            } else {
                dstHeight = screenWidth;
                dstWidth = (int) (dstHeight * aspectRatio);
            }
            applyLayoutSize(dstWidth, dstHeight, true);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = videoHeight == 0 ? ScreenUtil.dp2px(getContext(), 400) : videoHeight;
            lp.width = screenWidth;

            setLayoutParams(lp);
            applyLayoutSize(videoWidth, videoHeight, false);
        }
    }

    /**
     * The texture view takes the exact target size while this container spans its parent's width
     * with the target height, or the full parent height for a portrait video in full screen.
     * Without layout params only the texture view is resized.
     */
    private void applyLayoutSize(int dstWidth, int dstHeight, boolean fullScreen) {
        ViewGroup.LayoutParams containerLp = textureView.getLayoutParams();
        containerLp.height = dstHeight;
        containerLp.width = dstWidth;
        textureView.requestLayout();
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (null == lp) {
            return;
        }
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = dstHeight;
        if (fullScreen && aspectRatio < 1f) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        requestLayout();
    }

    public VideoInfo getVideoInfo() {
        return null;
    }

    /**
     * Skips everything when either dimension is 0. Otherwise the inline height is the first
     * laid-out height, or 0.5625 times the screen width if there has been none, and the width
     * follows the video's ratio: a 1920 by 1080 video on a 1080-pixel screen gets 1079 by 607. The
     * ratio also goes to the controller for its rotation check.
     */
    private void setVideoHW(MediaPlayer player) {
        int videoHeight = player.getVideoHeight();
        int videoWidth = player.getVideoWidth();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        this.aspectRatio = (float) videoWidth / videoHeight;
        controller.setScale(aspectRatio);
        int defaultHeight = this.defaultHeight;
        int dstWidth = screenWidth;
        if (defaultHeight == 0) {
            defaultHeight = (int) (0.5625f * dstWidth);
        }
        this.videoHeight = defaultHeight;
        this.videoWidth = defaultHeight * videoWidth / videoHeight;

        ViewGroup.LayoutParams containerLp = textureView.getLayoutParams();
        containerLp.height = this.videoHeight;
        containerLp.width = this.videoWidth;
        textureView.requestLayout();
        // The cover is hidden only once the video has a real size.
        coverImage.setVisibility(View.GONE);
        if (fullScreen) {
            applyFullScreen(true);
            if (screenChangeListener != null) {
                screenChangeListener.onScreenChanged(fullScreen);
            }
        }
    }


}
