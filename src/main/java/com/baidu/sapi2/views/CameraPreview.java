/*
 * Shows a camera's live preview on this surface and keeps the camera refocusing for as long as the
 * surface lives. Each surfaceChanged call restarts the preview and starts autofocus. After each
 * focus pass, AutoFocusListener posts one message to the handler 500 ms later. The handler then
 * rebinds the listener and focuses again, so the loop repeats until release() unbinds the listener
 * and clears pending messages.
 */
package com.baidu.sapi2.views;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.baidu.sapi2.utils.Log;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private SurfaceHolder surfaceHolder;

    private AutoFocusListener autoFocusListener;
    private static final int AUTO_FOCUS_MSG = 1001;
    /**
     * Bound to the Looper of the thread that builds the view. Each delayed message restarts
     * autofocus, rebinding first because the listener drops its handler after every callback.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // After release() both fields can be null, so a late message just ends the focus loop.
            if (camera != null && autoFocusListener != null) {
                autoFocusListener.bind(handler, AUTO_FOCUS_MSG);
                camera.autoFocus(autoFocusListener);
            }
        }

    };

    /**
     * The camera is supplied already opened by the caller; nothing here opens, stops or releases
     * it.
     */
    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are required for camera preview surfaces on older Android versions and are
        // ignored on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Only applied on the next surfaceChanged, so set it before the surface is laid out.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.e("SurfaceView-callback", "surfaceChanged");

        if (holder.getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped before the display is reattached, so each size or format
            // change restarts it from a clean state.
            camera.stopPreview();
            camera.setPreviewDisplay(surfaceHolder);
            if (previewCallback != null) {
                camera.setPreviewCallback(previewCallback);
            }
            camera.startPreview();
            // Created lazily once and reused across later surface changes.
            if (autoFocusListener == null) {
                autoFocusListener = new AutoFocusListener();
            }
            autoFocusListener.bind(handler, AUTO_FOCUS_MSG);
            camera.autoFocus(autoFocusListener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("SurfaceView-callback", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("SurfaceView-callback", "surfaceDestroyed");
        holder.removeCallback(this);
    }

    /**
     * Ends the focus loop and detaches from the surface; the Camera itself is left untouched.
     */
    public void release() {
        if (autoFocusListener != null) {
            autoFocusListener.bind(null, 0);
            autoFocusListener = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        surfaceHolder.removeCallback(this);
        surfaceHolder = null;
    }

    /**
     * 相机自动调焦回调
     */
    static class AutoFocusListener implements Camera.AutoFocusCallback {
        private static final String TAG = "b";

        /** 每次调焦后延迟500毫秒再开始，防止频率过快 */
        private static final long AUTO_FOCUS_DELAY_MS = 500L;

        private Handler handler;
        private int what;

        /**
         * Rebinding with a null handler makes any callback still in flight a no-op.
         */
        void bind(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (handler != null) {
                Message message = handler.obtainMessage(what, success);
                handler.sendMessageDelayed(message, AUTO_FOCUS_DELAY_MS);
                // Cleared so each bind yields at most one message; the loop continues only because
                // handleMessage rebinds.
                handler = null;
            }
        }
    }


}
