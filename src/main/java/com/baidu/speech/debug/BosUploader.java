/*
 * Uploads local files to an object-storage bucket on a dedicated background thread, as a lazily
 * created singleton. The client is built from a debug switch: it exists only when the switch value
 * is 1, and the switch can override the bucket and keys. prepareUpload must run first to start the
 * worker thread. After that, addUploadFiles queues an upload right away and retryUpload queues one
 * five seconds later, and each queued slot is passed to uploadInternal on the worker. The
 * registered listener gets the HTTP status, or -1 on failure. stopUpload drops pending work and
 * ends the thread.
 */
package com.baidu.speech.debug;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speech.upload.SwitchPersistence;
import com.baidu.speech.utils.LogUtil;
import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.Protocol;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.PutObjectResponse;

import java.io.File;

/**
 * 语音数据流错误上传平台
 *
 */
public class BosUploader {

    private static final String TAG = "BosUploader";
    /**
     * These defaults stay in use when the switch supplies empty bucket or key strings.
     */
    private String bucketName = "sdk-raw-audio-log";
    private String ak = "YOUR_ACCESS_KEY";
    private String sk = "YOUR_SECRET_KEY";
    /**
     * The endpoint is read only when initUpload builds the client, so setEndPoint has an effect
     * only while mClient is still null.
     */
    private String endPoint = "bj.bcebos.com";

    private HandlerThread mThread;
    private Handler mHandler;
    private BosClient mClient;
    private File mFile;
    /**
     * Guards prepareUpload and stopUpload against repeated calls, and makes addUploadFiles and
     * retryUpload drop slots while no worker is running.
     */
    private boolean mIsUploading = false;
    private final BosClientConfiguration mClientConfig = new BosClientConfiguration();

    private static final int BOS_UPLOAD_START = 10001;
    private static final int BDS_UPLOAD_RETRY = 10002;


    interface uploadListiner {
        void onUploadResult(int statusCode, UploadSlot uploadSlot);
    }

    private BosUploader() {
        initUpload();
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance and its switch
     * lookup are created lazily, and class initialization makes that creation happen exactly once.
     */
    private static class BosUploaderHolder {
        private final static BosUploader INSTANCE = new BosUploader();
    }

    public static BosUploader getInstance() {
        return BosUploaderHolder.INSTANCE;
    }

    /** 初始化bos链接
     */
    private void initUpload() {
        // No client is built if the switch entry is missing or its value is anything other than 1,
        // and mClient then stays null.
        SwitchPersistence.SwitchBeam switchBeam = SwitchPersistence.getInstance().getSwitch(
                SwitchPersistence.SW.SW_SDK_DEBUG_RAW);
        if (switchBeam == null) {
            return;
        }

        if (switchBeam.value == 1) {
            bucketName = switchBeam.bucket.isEmpty() ? bucketName : switchBeam.bucket;
            ak = switchBeam.ak.isEmpty() ? ak : switchBeam.ak;
            sk = switchBeam.sk.isEmpty() ? sk : switchBeam.sk;
        } else {
            return;
        }

        // The configuration is built in this order from the fields resolved above: HTTPS, the
        // credentials, the endpoint, a 5 s connect timeout and a 30 s socket timeout.
        mClientConfig.setProtocol(Protocol.HTTPS);
        mClientConfig.setCredentials(new DefaultBceCredentials(ak, sk));
        mClientConfig.setEndpoint(endPoint);
        mClientConfig.setConnectionTimeoutInMillis(5000);
        mClientConfig.setSocketTimeoutInMillis(30000);
        mClient = new BosClient(mClientConfig);

    }

    /**
     * 上传文件
     *
     * @param uploadSlot
     */
    private void uploadInternal(UploadSlot uploadSlot) {
        // Stays -1 unless putObject returns, so a missing client, a missing file or an SDK
        // exception all reach the listener as -1.
        int statusCode = -1;
        try {
            File uploadFile = new File(uploadSlot.getFileName());
            String bosFilePath = uploadSlot.getUploadDir();
            LogUtil.d(TAG, "uploadFilePath: " + uploadSlot.getFileName()
                    , "  bosPath: " + bosFilePath);
            // 新建一个BosClient
            if (mClient == null) {
                // If the switch is still off, mClient remains null and the upload is skipped as a
                // failure.
                initUpload();
            }

            if (mClient == null) {
                LogUtil.d(TAG, "bos client not initialized!");
            } else if (uploadFile.exists()) {
                PutObjectResponse response = mClient.putObject(bucketName, bosFilePath, uploadFile);
                LogUtil.d(TAG, response.getETag());
                LogUtil.d(TAG, "status_code: " + response.getHttpResponse().getStatusCode());
                LogUtil.d(TAG, response.getServerCallbackReturnBody());
                statusCode = response.getHttpResponse().getStatusCode();
                // The local file is removed only after a 200 response and only when the slot asks
                // for deletion, so failed uploads keep their file for a retry.
                if (statusCode == 200 && uploadSlot.isNeedDelete()) {
                    uploadFile.delete();
                }
            } else {
                LogUtil.d(TAG, "file not exists!");
            }
        } catch (BceServiceException e) {
            LogUtil.d(TAG, "Error ErrorCode: " + e.getErrorCode());
            LogUtil.d(TAG, "Error RequestId: " + e.getRequestId());
            LogUtil.d(TAG, "Error StatusCode: " + e.getStatusCode());
            LogUtil.d(TAG, "Error Message: " + e.getMessage());
            LogUtil.d(TAG, "Error ErrorType: " + e.getErrorType());
        } catch (BceClientException e) {
            LogUtil.d(TAG, "Error Message: " + e.getMessage());
        }
        // Reading the listener once into a local makes the null check and the call see the same
        // reference, even if removerUploadListener runs between them.
        uploadListiner listener = mListener;
        if (listener != null) {
            listener.onUploadResult(statusCode, uploadSlot);
        }
    }

    /**
     * 添加待上传文件
     *
     * @param uploadSlot
     */
    public void addUploadFiles(UploadSlot uploadSlot) {
        if (!mIsUploading) {
            return;
        }

        uploadSlot.getFileName();
        Message msg = Message.obtain(mHandler);
        msg.what = BOS_UPLOAD_START;
        msg.obj = uploadSlot;

        // Even with mIsUploading true, a slot is dropped if the handler or the thread is gone or
        // the thread has died.
        if (mHandler == null
                || mThread == null
                || !mThread.isAlive()) {
            return;
        }

        // A zero delay queues the slot behind any messages already pending, so uploads run one at
        // a time in arrival order.
        mHandler.sendMessageDelayed(msg, 0);
    }

    public void prepareUpload() {

        if (mIsUploading) {
            return;
        }
        mIsUploading = true;

        // The handler is bound to this thread's looper, so handleMessage and therefore
        // uploadInternal run on this worker thread and not on the caller's.
        mThread = new HandlerThread(TAG);
        mThread.setName(TAG);
        mThread.start();

        mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == BOS_UPLOAD_START) {
                    uploadInternal((UploadSlot) msg.obj);
                }
            }
        };
    }

    private uploadListiner mListener;

    public void removerUploadListener() {
        mListener = null;
    }

    public void retryUpload(UploadSlot uploadSlot) {

        if (!mIsUploading) {
            return;
        }

        Message msg = Message.obtain(mHandler);
        msg.what = BOS_UPLOAD_START;
        msg.obj = uploadSlot;

        if (mHandler == null
                || mThread == null
                || !mThread.isAlive()) {
            return;
        }

        // Retries use the same message type as fresh uploads but wait 5000 ms. A stopUpload call
        // before then discards the retry.
        mHandler.sendMessageDelayed(msg, 5 * 1000);
    }

    /**
     * 终端IP 地址
     *
     * @param point
     */
    public void setEndPoint(String point) {
        endPoint = point;
    }

    public void setUploadListener(uploadListiner listener) {
        mListener = listener;
    }

    public void stopUpload() {
        if (!mIsUploading) {
            return;
        }

        mIsUploading = false;
        if (mHandler != null) {
            // Clearing with a null token removes every pending upload and retry message before the
            // looper is stopped.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mThread != null) {
            mThread.getLooper().quit();
        }

        if (mThread != null) {
            mThread.interrupt();
            try {
                // join blocks the caller until the worker thread ends. If the wait is interrupted,
                // mThread is left set.
                mThread.join();
                mThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
