/*
 * Shows a background image, a cover image and an optional looping video, and lays a blurred copy
 * of them under registered cards so those cards look frosted. requestBlur hands blurBackground to
 * a background executor. blurBackground takes a bitmap, shrunk by downSampleRatio, either from the
 * visible video TextureView or from contentLayout, and blurs it with JNITest. It then posts
 * showBlurBitmap, which swaps the bitmap into blurShowView, returns the old one to mainBitmapPool
 * and calls updateClip. updateClip gathers the registered views' rects that overlap this view and
 * gives them to blurShowView as clip areas, at most once per Choreographer frame. The pools, child
 * views and handler are created in init, so the other methods need init to have run.
 */
package com.baidu.newbridge.utils.debug.blur;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.crm.customui.add.AddFrameLayout;
import com.baidu.crm.customui.baseview.BaseAddView;
import com.baidu.crm.customui.imageview.AImageView;
import com.baidu.newbridge.BackgroundExecutor;
import com.baidu.newbridge.BitmapPool;
import com.baidu.newbridge.BlurUtils;
import com.baidu.newbridge.CheckImageListener;
import com.baidu.newbridge.ClipRect;
import com.baidu.newbridge.ClipTarget;
import com.baidu.newbridge.CollectionUtil;
import com.baidu.newbridge.CountFormatter;
import com.baidu.newbridge.DensityUtil2;
import com.baidu.newbridge.ImageLoadListener;
import com.baidu.newbridge.ImageTransform;
import com.baidu.newbridge.MediaPlayListener;
import com.baidu.newbridge.MediaPlayerCallback;
import com.baidu.newbridge.StringUtils;
import com.baidu.newbridge.VideoPlayer;
import com.baidu.newbridge.modules.main.main.home.view.ScriptView;
import com.baidu.yuexia.R;
import com.example.jniexample.JNITest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 剧本模板页，背景图，模糊背景
 */
public class BlurBgImageView extends BaseAddView {

    // 背景图
    private AImageView bgImageView;
    /**
     * Sits above bgImageView in contentLayout because it is created second. Its plain tag holds
     * the loaded URL, and its tag_first tag is set to 1 once loading succeeds, which showCover
     * requires.
     */
    private AImageView coverImageView;
    // 模糊视图
    private BlurShowView blurShowView;
    // 自定义的容器
    private AddFrameLayout contentLayout;
    // 模糊半径
    private int blurRadius = 100;
    // 每帧模糊图片的下采样率
    private int downSampleRatio = 4;
    /**
     * Called on the background thread with each captured bitmap and a radius divided by
     * downSampleRatio.
     */
    private JNITest blurJni;
    // 监听滚动的view
    private RecyclerView recyclerView;
    private ScriptView scriptView;
    /**
     * Screen rect that buildClipPath uses to tell whether a partly visible card is cut at the top
     * or the bottom. While it is null, no partial-card path is built.
     */
    private Rect recycleRect;

    // 需要做遮罩的view
    private List<ClipTarget> holders = new ArrayList<>();
    /**
     * Views from addPreDrawView. These are clipped whenever they are shown and overlap this view,
     * whether or not recyclerView is visible.
     */
    private List<ClipTarget> preDrawHolders = new ArrayList<>();
    /**
     * The single view from bindTopView. updateClip clips it only while its tag_secound tag is
     * non-null.
     */
    private ClipTarget scrollViewHolder;

    // 屏幕高度
    private float screenHeight = DensityUtil2.getScreenHeight(getContext());
    /**
     * Created lazily by playVideo or playVideoLoop. The onRelease callback sets it back to null,
     * so the next play call builds a new player.
     */
    private VideoPlayer videoPlayer;
    /**
     * Created lazily by playAudio or playAudioLoop, and set to null in its onRelease callback.
     */
    private VideoPlayer audioPlayer;
    /**
     * Read by blurBackground on a background thread while the main thread may set it to null in
     * resetVideoView, so blurBackground copies it into a local first.
     */
    private volatile TextureView videoTextureView;

    private MediaPlayListener mediaPlayListener;

    /**
     * Set when seekAudio finds no audio player, cleared by seekAllPlayers, and read by callers
     * through isPendingResume.
     */
    private boolean pendingResume;

    private CheckImageListener checkImageListener;
    /**
     * Every AImageView made by createImageView, so that resetAll can clear all of them.
     */
    private List<ImageView> imageViews;

    // 模糊图的缓存池
    private BitmapPool mainBitmapPool;
    /**
     * Holds full-width video frames used only when the video overflows horizontally and must be
     * cropped. mainBitmapPool holds the bitmaps that are blurred and shown.
     */
    private BitmapPool tempBitmapPool;
    // 上次按视频帧刷新模糊的时间
    private long lastFrameTime;

    // 用于动画的
    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator fadeInAnimator;
    /**
     * Runs on the next frame after updateClip posts it and sets frameReady again.
     */
    private Choreographer.FrameCallback frameCallback;
    /**
     * Gate that lets updateClip run its body once per frame. It starts true so the first call goes
     * through.
     */
    private boolean frameReady = true;
    /**
     * Bound to the main looper. Player callbacks post to it to get back to the UI thread, and its
     * handleMessage does nothing.
     */
    private Handler mainHandler;
    // 裁剪路径
    private Path topClipPath;
    /**
     * Both clip paths are rebuilt on every buildClipPath call and serve only as scratch space.
     */
    private Path bottomClipPath;

    public BlurBgImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurBgImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isPendingResume() {
        return pendingResume;
    }

    /**
     * Schedules a blur pass through requestBlur, which does nothing until blurShowView has been
     * measured.
     */
    public void refreshBlur(boolean isMusicPlay) {
        requestBlur();
    }

    /**
     * Restarts both players at startTime and empties both pools. The bitmap on screen is held in
     * blurShowView's tag, not in a pool.
     */
    public void resetBlur(int startTime) {
        // 重置后需要重新播放
        setPlaybackState(true, startTime);
        mainBitmapPool.clear();
        tempBitmapPool.clear();
    }

    public void seekVideo(int seekTime) {
        if (videoPlayer != null) {
            videoPlayer.seekTo(seekTime);
        }
        seekAudio(seekTime);
    }

    /**
     * When no audio player exists yet, pendingResume is set so the caller can tell through
     * isPendingResume that the seek was not applied.
     */
    public void seekAudio(int seekTime) {
        if (audioPlayer != null) {
            audioPlayer.seekTo(seekTime);
        } else {
            pendingResume = true;
        }
    }

    /**
     * Video uses a blur radius of 44, which becomes 11 after dividing by downSampleRatio 4. Images
     * use 100, which becomes 25. The texture view is created later, in the player's onPrepare
     * callback.
     */
    public void playVideo(String path, int startTime) {
        if (!TextUtils.isEmpty(path)) {
            blurRadius = 44;
            if (videoPlayer == null) {
                initVideoPlayer();
            }
            videoPlayer.play(path, startTime, 0);
        }
    }

    public void playAudio(String path, int seekTime, int startTime) {
        if (!TextUtils.isEmpty(path)) {
            if (audioPlayer == null) {
                initAudioPlayer();
            }
            audioPlayer.play(path, seekTime, startTime);
        }
    }

    /**
     * Clears the URL tag, bitmap and tag_first flag on every image view. A later setBgImage or
     * setCoverImage call with the same URL then loads again instead of returning early.
     */
    public void resetAll(int startTime) {
        blurRadius = 100;
        // 重置背景图
        for (ImageView imageView : imageViews) {
            imageView.setTag(null);
            imageView.setImageBitmap(null);
            imageView.setTag(R.id.tag_first, null);
        }
        // 重置模糊图
        clearBlur();
        // 重置后需要重新播放
        setPlaybackState(true, startTime);
    }

    /**
     * Returns the shown bitmap, kept in the tag, to mainBitmapPool so a later capture can reuse
     * it, then clears the tag.
     */
    public void clearBlur() {
        blurShowView.setImageBitmap(null);
        Object tag = blurShowView.getTag();
        if (tag instanceof Bitmap) {
            mainBitmapPool.put((Bitmap) tag);
        }
        blurShowView.setTag(null);
        blurShowView.reset();
    }

    /**
     * The video resumes with the given play flag. The audio goes through seekAudioTo with play
     * passed as true.
     */
    public void seekAllPlayers(int position, boolean play) {
        pendingResume = false;
        if (videoPlayer != null) {
            videoPlayer.resumeAt(position, true, play);
        }
        seekAudioTo(position, true);
    }

    public void seekAudioTo(int position, boolean play) {
        if (audioPlayer != null) {
            audioPlayer.resumeAt(position, play, false);
        }
    }

    /**
     * Holders registered by addTrackedView are only clipped while this recyclerView is visible.
     */
    public void setScrollViews(RecyclerView recyclerView, ScriptView scriptView) {
        this.recyclerView = recyclerView;
        this.scriptView = scriptView;
    }

    /**
     * If the URL matches the loaded one, the image is not reloaded and the cover is only shown
     * again when the listener allows it. A missing tag compares as the string "null". On a
     * successful load, visibility follows checkListener, and markCoverVisible flags the image as
     * loaded and refreshes the blur.
     */
    public void setCoverImage(String url, CheckImageListener checkListener) {
        if (StringUtils.isEqual(url, String.valueOf(coverImageView.getTag()))) {
            if (checkListener != null && checkListener.canShow()) {
                showCover(true);
            }
            return;
        }
        coverImageView.setTag(url);
        coverImageView.getHierarchy().setFadeDuration(0);
        coverImageView.setOnImageLoadListener(new ImageLoadListener() {
            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess() {
                if (checkListener != null && !checkListener.canShow()) {
                    coverImageView.setVisibility(INVISIBLE);
                } else {
                    coverImageView.setVisibility(VISIBLE);
                }
                markCoverVisible(coverImageView);
            }
        });

        coverImageView.setImageURI(url);
    }

    public void setBlurMask(boolean isShow, boolean showBg) {
        blurShowView.setMask(isShow, showBg);
    }

    public void playVideoLoop(String path, boolean videoLoop, int seekSeconds) {
        if (!TextUtils.isEmpty(path)) {
            blurRadius = 44;
            if (videoPlayer == null) {
                initVideoPlayer();
            }
            videoPlayer.playWithLoop(path, videoLoop, seekSeconds, 0);
        }
    }

    /**
     * Does nothing until the cover has loaded (tag_first equals 1). It then fades the cover in or
     * out, drops all clip rects, and refreshes the blur so the blurred layer shows the new cover
     * state.
     */
    public void showCover(boolean isCover) {
        if (coverImageView.getTag(R.id.tag_first) != null && CountFormatter.toInt(coverImageView.getTag(R.id.tag_first)) == 1) {
            if (isCover) {
                coverImageView.setVisibility(VISIBLE);
                fadeInCover();
            } else {
                fadeOutCover();
            }
            // 去除剪切信息
            blurShowView.setCusClipRect(null);
            // 这里要模糊
            onPlayStateChanged(true);
        }
    }

    /**
     * Always loops, unlike playAudio.
     */
    public void playAudioLoop(String path, int seekTime, int startTime) {
        if (!TextUtils.isEmpty(path)) {
            if (audioPlayer == null) {
                initAudioPlayer();
            }
            audioPlayer.playWithLoop(path, true, seekTime, startTime);
        }
    }

    // 设置音乐和视频播放暂停
    public void setPlaybackState(boolean playing, int startSeconds) {
        setVideoPlaybackState(playing, startSeconds);
        setAudioPlaybackState(playing, startSeconds);
    }

    public void setVideoPlaybackState(boolean playing, int startSeconds) {
        if (videoPlayer != null) {
            videoPlayer.setPlayState(startSeconds, playing);
        }
    }

    /**
     * Returns 0. The children are built in code in init.
     */
    @Override
    protected int getLayoutId(Context context) {
        return 0;
    }

    public BlurShowView getScrollBlurImage() {
        return blurShowView;
    }

    public void setAudioPlaybackState(boolean playing, int startSeconds) {
        if (audioPlayer != null) {
            audioPlayer.setPlayState(startSeconds, playing);
        }
    }

    /**
     * Order matters here. The pools and imageViews must exist before createImageView, which adds
     * to imageViews and contentLayout. contentLayout is child 0 and blurShowView is added on top
     * of it. initTextureView later inserts the video view at index 1, between the two.
     */
    @Override
    protected void init(Context context) {
        setForeground(context.getDrawable(R.drawable.bg_script_bgimage_cover));
        mainBitmapPool = new BitmapPool();
        tempBitmapPool = new BitmapPool();
        blurJni = new JNITest();
        imageViews = new ArrayList<>();
        contentLayout = new AddFrameLayout(context);
        bgImageView = createImageView();
        coverImageView = createImageView();
        addViewInLayout(contentLayout, getChildCount(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initBlurShowView();
        initFrameCallback();
    }

    /**
     * The top view's layout passes re-run updateClip. Its ClipTarget does not enable cropping.
     */
    public void bindTopView(View topView, int cornerRadius) {
        if (topView == null) {
            return;
        }
        topView.getViewTreeObserver().addOnGlobalLayoutListener(this::updateClip);
        scrollViewHolder = new ClipTarget();
        scrollViewHolder.view = topView;
        scrollViewHolder.cornerRadius = cornerRadius;
    }

    /**
     * Each pre-draw re-runs updateClip. clipEnabled is set, so a translucent view gets its own
     * crop of the blurred bitmap.
     */
    public void addPreDrawView(View topView, int cornerRadius) {
        if (topView == null) {
            return;
        }
        ClipTarget viewHolder = new ClipTarget();
        viewHolder.view = topView;
        viewHolder.cornerRadius = cornerRadius;
        viewHolder.clipEnabled = true;
        preDrawHolders.add(viewHolder);
        topView.getViewTreeObserver().addOnPreDrawListener(() -> onPreDraw());
    }

    /**
     * cardView is the rect that gets clipped. topView only supplies the triggers: one posted
     * updateClip and one on each pre-draw.
     */
    public void addTrackedView(View cardView, int cornerRadius, View topView, boolean isClip, String tag) {
        if (cardView == null) {
            return;
        }
        ClipTarget cardHolder = new ClipTarget();
        cardHolder.view = cardView;
        cardHolder.cornerRadius = cornerRadius;
        cardHolder.tag = tag;
        cardHolder.clipEnabled = isClip;
        holders.add(cardHolder);
        if (topView != null) {
            topView.post(() -> updateClip());
            topView.getViewTreeObserver().addOnPreDrawListener(() -> onPreDrawSecond());
        }
    }

    /**
     * Example of the coordinate change: if this view is at screen y 200 and a card's visible
     * overlap spans y 500 to 700, addClipRect stores it as 300 to 500 in local coordinates.
     */
    public void updateClip() {
        if (!frameReady) {
            return;
        }
        frameReady = false;
        Choreographer.getInstance().postFrameCallback(frameCallback);
        // The frame gate is already used up here, so a blocked image still waits a frame before it
        // is checked again.
        if (checkImageListener != null && !checkImageListener.canShow()) {
            blurShowView.setCusClipRect(null);
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        int blurImageScreenY = location[1];
        Rect blurShowArea = new Rect();
        // This view's on-screen area. Each candidate rect is cut down to it with Rect.intersect.
        getGlobalVisibleRect(blurShowArea);
        ArrayList<ClipRect> cards = new ArrayList<>();
        if (!CollectionUtil.isEmpty(holders)) {
            if (recyclerView != null && recyclerView.getVisibility() == VISIBLE) {
                for (ClipTarget validHolder : holders) {
                    Rect cardArea = new Rect();
                    if (!validHolder.view.getGlobalVisibleRect(cardArea) || validHolder.view.getVisibility() != VISIBLE) {
                        continue;
                    }
                    int[] cardPlace = new int[2];
                    validHolder.view.getLocationOnScreen(cardPlace);
                    int cardX = cardPlace[0];
                    int cardY = cardPlace[1];
                    // Cards whose on-screen position is exactly (0,0) are skipped.
                    if (cardX == 0 && cardY == 0) {
                        continue;
                    }
                    // intersect shrinks cardArea in place to the overlap, so only the covered part
                    // is clipped.
                    if (cardArea.intersect(blurShowArea)) {
                        // alpha是根据父view
                        if (validHolder.view.getTag(R.id.alpha_parent_type) != null) {
                            View aView = (View) validHolder.view.getTag(R.id.alpha_parent_type);
                            float alpha = aView.getAlpha();
                            if (alpha == 1f) {
                                View parent = (View) aView.getParent();
                                alpha = parent.getAlpha();
                            }
                            Path path = buildClipPath(cardArea, validHolder);
                            addClipRect(cards, validHolder.cornerRadius, blurImageScreenY, cardArea, alpha, path, validHolder);
                        } else {
                            addClipRect(cards, validHolder.cornerRadius, blurImageScreenY, cardArea, validHolder.view.getAlpha(), null, validHolder);
                        }
                    }
                }
            }
        }
        if (scrollViewHolder != null && scrollViewHolder.view.getTag(R.id.tag_secound) != null) {
            Rect topArea = new Rect();
            // getHitRect gives the rect in the parent's coordinates. Padding is trimmed so only
            // the content area is clipped, and this target always uses alpha 1.
            scrollViewHolder.view.getHitRect(topArea);
            topArea.left += scrollViewHolder.view.getPaddingLeft();
            topArea.right -= scrollViewHolder.view.getPaddingRight();
            topArea.top += scrollViewHolder.view.getPaddingTop();
            topArea.bottom -= scrollViewHolder.view.getPaddingBottom();
            if (topArea.intersect(blurShowArea)) {
                addClipRect(cards, scrollViewHolder.cornerRadius, blurImageScreenY, topArea, 1, null, scrollViewHolder);
            }
        }
        if (!CollectionUtil.isEmpty(preDrawHolders)) {
            for (ClipTarget scrollViewHolder : preDrawHolders) {
                Rect cardArea = new Rect();
                scrollViewHolder.view.getGlobalVisibleRect(cardArea);
                if (scrollViewHolder.view.isShown() && cardArea.intersect(blurShowArea)) {
                    addClipRect(cards, scrollViewHolder.cornerRadius, blurImageScreenY, cardArea, scrollViewHolder.view.getAlpha(), null, scrollViewHolder);
                }
            }
        }
        // Called even when the list is empty, which replaces any earlier clip rects.
        blurShowView.setCusClipRect(cards);
    }

    /**
     * A repeated URL returns without reloading. A new URL loads with no fade, and on success
     * markCoverVisible flags the image and refreshes the blur.
     */
    public void setBgImage(String url) {
        if (StringUtils.isEqual(url, String.valueOf(bgImageView.getTag()))) {
            return;
        }
        bgImageView.getHierarchy().setFadeDuration(0);
        bgImageView.setTag(url);
        bgImageView.setVisibility(VISIBLE);
        bgImageView.setOnImageLoadListener(new ImageLoadListener() {
            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess() {
                markCoverVisible(bgImageView);
            }
        });

        bgImageView.setImageURI(url);
    }

    public void setOnCheckImageShowListener(CheckImageListener checkImageListener) {
        this.checkImageListener = checkImageListener;
    }

    public void setOnMediaPlayListener(MediaPlayListener mediaPlayListener) {
        this.mediaPlayListener = mediaPlayListener;
    }

    public void setRecycleRect(Rect rect) {
        recycleRect = rect;
    }

    public void setVolumePer(float volume) {
        if (audioPlayer != null) {
            audioPlayer.setVolume(volume);
        }
    }

    public void onPlayStateChanged(boolean isPlaying) {
        refreshBlur(isPlaying);
    }

    public void clearClipRect() {
        blurShowView.setCusClipRect(null);
    }

    /**
     * Inserted at index 1 so it sits above the images and below blurShowView. It stays hidden
     * until the player shows it. Returning true from onSurfaceTextureDestroyed lets the
     * TextureView release the texture itself.
     */
    private void initTextureView() {
        videoTextureView = new TextureView(getContext());
        videoTextureView.setVisibility(GONE);
        addViewInLayout(videoTextureView, 1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                if (videoPlayer != null) {
                    videoPlayer.setSurface(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
                // Limits video-driven blurs to one per 30 ms. For frames arriving at 0, 16 and 33
                // ms, blurs run at 0 and 33 and the frame at 16 is skipped.
                if (System.currentTimeMillis() - lastFrameTime >= 30) {
                    requestBlur();
                    lastFrameTime = System.currentTimeMillis();
                }
            }
        });
    }

    // 在后台线程模糊
    private void requestBlur() {
        // Until blurShowView has a measured height, a capture would have nothing to size against,
        // so no work is queued.
        if (blurShowView == null || blurShowView.getMeasuredHeight() == 0) {
            return;
        }
        BackgroundExecutor.getInstance().execute(this::blurBackground);
    }

    /**
     * Each player callback goes through mainHandler or postOnMainThread, so view changes happen on
     * the UI thread.
     */
    private void initVideoPlayer() {
        videoPlayer = new VideoPlayer();
        videoPlayer.setVideoMode(true);
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            private void showVideoWhenPrepared(MediaPlayer mp) {
                if (videoTextureView != null) {
                    adjustVideoLayout(mp.getVideoWidth(), mp.getVideoHeight());
                    videoTextureView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Sizes the texture view to the video's own size before showing it.
                mainHandler.post(() -> showVideoWhenPrepared(mp));
            }
        });
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            private void hideVideoAndResetState() {
                if (videoTextureView != null) {
                    videoTextureView.setVisibility(GONE);
                    onPlayStateChanged(false);
                    // The first refresh runs right after hiding. A second refresh is queued on the
                    // texture view's message queue so it runs after the current message finishes.
                    videoTextureView.post(() -> resetPlayState());
                }
            }

            private void resetPlayState() {
                onPlayStateChanged(false);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                mainHandler.post(this::hideVideoAndResetState);
            }
        });
        videoPlayer.setPlayerCallback(new MediaPlayerCallback() {
            private void showVideoView() {
                if (videoTextureView != null) {
                    videoTextureView.setVisibility(VISIBLE);
                }
            }

            private void resetVideoView() {
                if (videoTextureView != null) {
                    // 移除之前移除监听
                    videoTextureView.setSurfaceTextureListener(null);
                    removeView(videoTextureView);
                    // Dropping both references means the next playVideo builds a new player, whose
                    // onPrepare then builds a new texture view.
                    videoTextureView = null;
                    videoPlayer = null;
                }
            }

            private void reinitTextureView() {
                initTextureView();
            }

            @Override
            public void onPlayStart(MediaPlayer mp) {
                // postOnMainThread runs the runnable inline on the main thread. Otherwise it
                // places it at the front of the main queue, ahead of messages already waiting.
                postOnMainThread(this::showVideoView);
            }

            @Override
            public void onRelease(MediaPlayer mp) {
                postOnMainThread(this::resetVideoView);
            }

            @Override
            public void onPrepare(MediaPlayer mp) {
                postOnMainThread(this::reinitTextureView);
            }
        });
    }

    private boolean isMainThread() {
        return Objects.equals(Looper.myLooper(), Looper.getMainLooper());
    }

    private void postOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.postAtFrontOfQueue(runnable);
        }
    }

    /**
     * The listener passed here is the one set at creation time. A later setOnMediaPlayListener
     * call only reaches audio players created afterwards.
     */
    private void initAudioPlayer() {
        audioPlayer = new VideoPlayer();
        audioPlayer.setAudioMode(true);
        audioPlayer.setOnMediaPlayListener(mediaPlayListener);
        audioPlayer.setPlayerCallback(new MediaPlayerCallback() {
            @Override
            public void onPlayStart(MediaPlayer mp) {
            }

            @Override
            public void onRelease(MediaPlayer mp) {
                // Until a new play call rebuilds the player, seekAudio only sets pendingResume and
                // the other audio methods do nothing.
                audioPlayer = null;
            }

            @Override
            public void onPrepare(MediaPlayer mp) {
            }
        });
    }

    /**
     * 视频按比例铺满视图，宽度超出时水平居中，否则向上对齐
     */
    private void adjustVideoLayout(float videoWidth, float videoHeight) {
        if (videoPlayer == null || videoTextureView == null) {
            return;
        }
        // bgImageView fills the container (MATCH_PARENT), so its measured size stands for the
        // visible area.
        float viewWidth = bgImageView.getMeasuredWidth(); // 视图宽度
        float viewHeight = bgImageView.getMeasuredHeight(); // 视图高度
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams) videoTextureView.getLayoutParams();
        // 视频高/视图高 <= 视频宽/视图宽，高度填充
        if (videoHeight / viewHeight <= videoWidth / viewWidth) {
            params.height = (int) viewHeight;
            params.width = (int) (videoWidth * viewHeight / videoHeight);
            // 负边距，水平居中
            float h = params.width - viewWidth;
            params.leftMargin = (int) (-(h / 2));
        } else {
            params.width = (int) viewWidth;
            params.height = (int) (videoHeight * viewWidth / videoWidth);
        }
        videoTextureView.requestLayout();
    }

    /**
     * tag_first = 1 is the loaded flag that showCover checks. The refresh then blurs the newly
     * shown image.
     */
    private void markCoverVisible(ImageView imageView) {
        imageView.setTag(R.id.tag_first, 1);
        onPlayStateChanged(false);
    }

    /**
     * Scales by the larger of the two ratios so the image covers the bounds, centres it
     * horizontally and keeps it at the top. Example: a 1000x1000 image in 1080x1920 bounds gives a
     * scale of 1.92 and dx of -420, which is applied as -419 after the +0.5 and the int cast.
     */
    private class CoverScaleType implements ImageTransform {

        @Override
        public Matrix getTransform(Matrix mDrawMatrix, Rect mBounds, int intrinsicWidth, int intrinsicHeight,
                                   float focusX, float focusY) {
            float scaleH = ((float) mBounds.height()) / intrinsicHeight;
            float scaleW = ((float) mBounds.width()) / intrinsicWidth;
            float scale = Math.max(scaleW, scaleH);
            // 居中
            float dx = mBounds.left + (mBounds.width() - intrinsicWidth * scale) * 0.5f;
            mDrawMatrix.setScale(scale, scale);
            // 向上对齐
            mDrawMatrix.postTranslate((int) (dx + 0.5f), 0);
            return mDrawMatrix;
        }
    }

    /**
     * Each new image view is stacked above the earlier ones in contentLayout.
     */
    private AImageView createImageView() {
        AImageView imageView = new AImageView(getContext());
        imageViews.add(imageView);
        imageView.setImgScaleType(new CoverScaleType());
        contentLayout.addChild(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * Builds a path only when the card is partly visible (visible height less than its measured
     * height), blurShowView sits at screen y 0 and recycleRect is set. With y 0, screen and local
     * coordinates match, which matters because this path is not shifted like the rect in
     * addClipRect.
     */
    private Path buildClipPath(Rect area, ClipTarget holder) {
        float startY = area.bottom - area.top;
        float viewHeight = holder.view.getMeasuredHeight();
        int[] location = new int[2];
        blurShowView.getLocationOnScreen(location);
        // 卡片只有部分可见时
        if (startY < viewHeight && location[1] == 0 && recycleRect != null) {
            // A visible bottom above the middle of recycleRect means the card is cut at the top.
            // Example: visible 0 to 150, height 400, recycleRect 0 to 1800 gives a rounded rect
            // from -250 to 150, minus the area above the visible top.
            if (area.bottom < (recycleRect.bottom + recycleRect.top) / 2) {
                topClipPath = new Path();
                topClipPath.addRect(area.left, 0, area.right, area.top, Path.Direction.CW);
                bottomClipPath = new Path();
                RectF rectF = new RectF(area.left, area.bottom - viewHeight, area.right, area.bottom);
                bottomClipPath.addRoundRect(rectF, holder.cornerRadius, holder.cornerRadius, Path.Direction.CW);
                Path path = new Path();
                path.op(bottomClipPath, topClipPath, Path.Op.DIFFERENCE);
                return path;
            } else {
                // The card is cut at the bottom. The full-height rounded rect starts at the
                // visible top, minus everything from recycleRect.bottom down to the screen bottom.
                topClipPath = new Path();
                topClipPath.addRect(area.left, recycleRect.bottom, area.right, screenHeight, Path.Direction.CW);
                bottomClipPath = new Path();
                RectF rectF = new RectF(area.left, area.top, area.right, area.top + viewHeight);
                bottomClipPath.addRoundRect(rectF, holder.cornerRadius, holder.cornerRadius, Path.Direction.CW);
                Path path = new Path();
                path.op(bottomClipPath, topClipPath, Path.Op.DIFFERENCE);
                return path;
            }
        }
        return null;
    }

    // 更新剪切
    private void updateClipTarget(ClipTarget holder, Rect rect) {
        // A crop is taken only while clipBitmap is null. A moved rect clears clipRect, so
        // addClipRect leaves the bitmap off until clearBlurTargets resets both after the next
        // blur.
        if (holder.clipEnabled && holder.clipBitmap == null) {
            holder.clipBitmap = blurShowView.cropBitmap(rect.left, rect.right, rect.top, rect.bottom);
            if (holder.clipBitmap != null) {
                holder.clipRect = rect;
            }
            // 返回空的时候，不影响后续重新剪切
        } else if (holder.clipEnabled && !rect.equals(holder.clipRect)) {
            // 当位置改变时，要重新剪切背景
            holder.clipRect = null;
        }
    }

    private void initFrameCallback() {
        frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                frameReady = true;
            }
        };
        // Used only to post runnables.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
            }
        };
    }

    /**
     * The duration scales with the distance left. An interrupted fade-out at alpha 0.4 fades in
     * over (1 - 0.4) * 300 = 180 ms. Nothing happens while the video is visible. Each animation
     * step refreshes the blur so the blurred layer follows the fading cover.
     */
    private void fadeInCover() {
        if (coverImageView.getAlpha() != 1) {
            // 正在出现动画时，不叠加
            if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
                return;
            }
            if (videoTextureView != null && videoTextureView.getVisibility() == VISIBLE) {
                return;
            }
            float alpha = 0;
            if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                fadeOutAnimator.cancel();
                alpha = coverImageView.getAlpha();
            }
            fadeInAnimator = ObjectAnimator.ofFloat(coverImageView, "alpha", alpha, 1f);
            fadeInAnimator.setDuration((long) ((1 - alpha) * 300));
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    onPlayStateChanged(true);
                }
            });
            fadeInAnimator.start();
        }
    }

    /**
     * A fade-in interrupted at alpha 0.6 fades out over 300 * 0.6 = 180 ms. As with fadeInCover,
     * each step refreshes the blur.
     */
    private void fadeOutCover() {
        if (coverImageView.getAlpha() != 0) {
            // 正在消失动画时，不叠加
            if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                return;
            }
            if (videoTextureView != null && videoTextureView.getVisibility() == VISIBLE) {
                return;
            }
            float alpha = 1;
            if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel();
                alpha = coverImageView.getAlpha();
            }
            fadeOutAnimator = ObjectAnimator.ofFloat(coverImageView, "alpha", alpha, 0);
            fadeOutAnimator.setDuration((long) (300 * alpha));
            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    onPlayStateChanged(true);
                }
            });
            fadeOutAnimator.start();
        }
    }

    /**
     * Runs on the background executor. Example with downSampleRatio 4: a 1080x1920 contentLayout
     * gives a 270x480 target.
     */
    private void blurBackground() {
        Bitmap bitmap;
        TextureView textureView = videoTextureView;
        if (textureView != null && textureView.getVisibility() == VISIBLE) {
            int width = contentLayout.getMeasuredWidth() / downSampleRatio;
            int height = contentLayout.getMeasuredHeight() / downSampleRatio;
            if (width == 0 || height == 0) {
                return;
            }
            FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams) textureView.getLayoutParams();
            // A negative leftMargin means the video overflows horizontally. A 3413-wide texture is
            // captured as an 853x480 frame. A margin of -1166 becomes 291 after the int division,
            // and a 270-wide crop is taken from x 291. The frame then goes back to tempBitmapPool.
            if (params.leftMargin != 0) {
                if (textureView.getMeasuredWidth() == 0) {
                    return;
                }
                Bitmap originBitmap = tempBitmapPool.get(textureView.getMeasuredWidth() / downSampleRatio, height);
                if (originBitmap == null) {
                    return;
                }
                originBitmap = textureView.getBitmap(originBitmap);
                int left = Math.abs(params.leftMargin / downSampleRatio);
                // Shrinks the crop width so it does not run past the frame's right edge.
                if (left + width > originBitmap.getWidth()) {
                    width = originBitmap.getWidth() - left;
                }
                if (left + width > originBitmap.getWidth()) {
                    return;
                }
                bitmap = Bitmap.createBitmap(originBitmap, left, 0, width, Math.min(height, originBitmap.getHeight()));
                tempBitmapPool.put(originBitmap);
            } else {
                bitmap = mainBitmapPool.get(width, height);
                if (bitmap == null) {
                    return;
                }
                bitmap = textureView.getBitmap(bitmap);
            }
        } else {
            // With no visible video, contentLayout is drawn at 1/4 scale into a bitmap from
            // mainBitmapPool.
            bitmap = BlurUtils.captureView(contentLayout, 1f / downSampleRatio, mainBitmapPool);
        }
        if (bitmap == null) {
            return;
        }
        // The radius is scaled to the smaller bitmap: 100 / 4 = 25 for images, 44 / 4 = 11 for
        // video.
        blurJni.blurBitmap(bitmap, blurRadius / downSampleRatio);
        if (blurShowView != null) {
            final Bitmap bitmapBlurred = bitmap;
            // Posted because the bitmap must be set on the UI thread.
            blurShowView.post(() -> showBlurBitmap(bitmapBlurred));
        }
    }

    private void initBlurShowView() {
        blurShowView = new BlurShowView(getContext());
        // FIT_START scales the downsampled bitmap up to the view and anchors it at the top-left,
        // which matches the top alignment of the images and video.
        blurShowView.setScaleType(ImageView.ScaleType.FIT_START);
        blurShowView.setBackgroundColor(Color.TRANSPARENT);
        addViewInLayout(blurShowView, getChildCount(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The new bitmap is set first. Only then is the old one, stored in the tag, returned to the
     * pool, so the pool never gets back a bitmap that is still on screen. Cached card crops came
     * from the old bitmap, so they are cleared before updateClip runs.
     */
    private void showBlurBitmap(Bitmap bitmap) {
        blurShowView.setImageBitmap(bitmap);
        // 清除所有clipbitmap
        clearBlurTargets();
        // 回收被替换的bitmap
        Object tag = blurShowView.getTag();
        if (tag instanceof Bitmap) {
            mainBitmapPool.put((Bitmap) tag);
        }
        blurShowView.setTag(bitmap);
        // 更新裁剪框，立刻刷新
        updateClip();
    }

    // 模糊图更新后，清除已剪切的图层
    private void clearBlurTargets() {
        for (ClipTarget target : holders) {
            target.clipBitmap = null;
            target.clipRect = null;
        }
        for (ClipTarget target : preDrawHolders) {
            target.clipBitmap = null;
            target.clipRect = null;
        }
    }

    /**
     * Only the vertical coordinates are shifted into this view's space, and area is changed in
     * place. Opaque targets drop their crop. Translucent ones use a crop of the blurred bitmap. A
     * target is added only when its alpha is at least 0.5 or it has a crop. For example, alpha 0.3
     * with no crop is left out.
     */
    private void addClipRect(List<ClipRect> cards, int cornerRadius, int y, Rect area, float alpha, Path topTailPath, ClipTarget holder) {
        // 转换为相对本视图的坐标
        area.top -= y;
        area.bottom -= y;
        ClipRect clipRect = new ClipRect();
        clipRect.rect = area;
        clipRect.cornerRadius = cornerRadius;
        clipRect.alpha = alpha;
        clipRect.path = topTailPath;
        if (alpha != 1) {
            updateClipTarget(holder, area);
            if (holder.clipRect != null) {
                clipRect.bitmap = holder.clipBitmap;
            }
        } else {
            holder.clipBitmap = null;
        }
        if (alpha >= 0.5f || holder.clipBitmap != null) {
            cards.add(clipRect);
        }
    }

    /**
     * Returns true so the pending draw goes ahead.
     */
    private boolean onPreDraw() {
        updateClip();
        return true;
    }

    private boolean onPreDrawSecond() {
        updateClip();
        return true;
    }
}
