/*
 * SimpleDraweeView subclass that sends every image source through one overridden setImageURI,
 * where it builds a Fresco controller that carries the memory-cache choice and a listener. That
 * listener turns Fresco's submit, final-image and failure events into onStart, onSuccess and
 * onFail on the ImageLoadListener, and deliver chooses the thread for each call.
 * disableMemoryCache is read when a load starts, while the listener and callBackInBackGround are
 * read each time a callback fires.
 */
package com.baidu.crm.customui.imageview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.baidu.newbridge.ImageLoadListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco image view of the app: loads a URL, a local Uri or a resource, shows a default image
 * while loading and on failure, and tells an ImageLoadListener how the load went.
 */
public class AImageView extends SimpleDraweeView {
    private ImageLoadListener onImageLoadListener;
    private boolean callBackInBackGround;
    private boolean disableMemoryCache;
    /**
     * Kept only for getDefaultImg; 0 until a default is set.
     */
    private int defaultImg;

    public AImageView(Context context) {
        super(context);
    }

    public AImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnImageLoadListener(ImageLoadListener listener) {
        this.onImageLoadListener = listener;
    }

    /**
     * When true the load listener is called on a background thread instead of the main thread.
     */
    public void setCallBackInBackGround(boolean callBackInBackGround) {
        this.callBackInBackGround = callBackInBackGround;
    }

    /**
     * Shown while the image loads and when it fails.
     */
    public void setDefaultImg(int resId) {
        this.defaultImg = resId;
        // 0 leaves the hierarchy's placeholder and failure images as they were.
        if (resId != 0) {
            getHierarchy().setPlaceholderImage(resId);
            getHierarchy().setFailureImage(resId);
        }
    }

    public int getDefaultImg() {
        return defaultImg;
    }

    public void setImgScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    /**
     * When true, images load past the memory cache (a changed avatar under the same URL).
     */
    public void setDisableMemoryCache(boolean disableMemoryCache) {
        this.disableMemoryCache = disableMemoryCache;
    }

    public boolean getDisableMemoryCache() {
        return disableMemoryCache;
    }

    public void setImageRes(int resId) {
        setActualImageResource(resId);
    }

    public void setLocalImage(int resId) {
        setActualImageResource(resId);
    }

    public void setImageResId(int resId) {
        setActualImageResource(resId);
    }

    /**
     * Every setImageURI and setActualImageResource form ends here. A null Uri clears the image
     * and counts as a failed load.
     */
    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        if (uri == null) {
            // Clearing the controller empties the view; with no request there is no Fresco
            // callback, so the failure is reported here directly.
            setController(null);
            notifyListener(false);
            return;
        }
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (disableMemoryCache) {
            // Skipping the memory cache makes Fresco decode again, even when a bitmap for this Uri
            // is already in memory.
            requestBuilder.disableMemoryCache();
        }
        // Passing the old controller lets Fresco reuse it instead of building a new one.
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(requestBuilder.build())
                .setCallerContext(callerContext)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        // The field is read into a local once, so the check and the call use the
                        // same listener; notifyListener does the same.
                        ImageLoadListener listener = onImageLoadListener;
                        if (listener != null) {
                            deliver(listener::onStart);
                        }
                    }

                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        // Only the final image counts as success; intermediate images of a
                        // progressive load do not call the listener.
                        notifyListener(true);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        notifyListener(false);
                    }
                })
                .build());
    }

    private void notifyListener(boolean success) {
        ImageLoadListener listener = onImageLoadListener;
        if (listener == null) {
            return;
        }
        if (success) {
            deliver(listener::onSuccess);
        } else {
            deliver(listener::onFail);
        }
    }

    private void deliver(Runnable callback) {
        if (callBackInBackGround) {
            // In background mode the callback runs on a shared AsyncTask pool thread, so it must
            // not touch views directly and may run alongside other pool tasks.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(callback);
        } else {
            // Otherwise it runs on the thread Fresco calls the controller listener from.
            callback.run();
        }
    }
}
