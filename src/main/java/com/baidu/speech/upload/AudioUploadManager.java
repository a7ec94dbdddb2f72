/*
 * Collects wake-up audio and uploads at most one clip per recognition session, under a
 * server-controlled switch and a daily upload limit. Each wake-up event is throttled, then posted
 * with a delay to a worker thread, which cuts the surrounding audio from the mic stream and queues
 * it (at most six entries). When recognition ends, the head of the queue is tagged with the
 * recognition serial number and sent through the uploader. The upload response arrives in
 * onHttpCallback, which updates the daily count and clears the queue. init must run first: every
 * public entry point returns early until it has set hasInit, and release undoes it.
 */
package com.baidu.speech.upload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.speech.audio.BaseMicInputStream;
import com.baidu.speech.utils.ConfigUtil;
import com.baidu.speech.utils.DateUtil;
import com.baidu.speech.utils.FileUtil;
import com.baidu.speech.utils.LogUtil;
import com.baidu.speech.utils.NumUtil;
import com.baidu.speech.utils.PreferenceSetting;
import com.baidu.speech.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点火音频上传管理器
 */
public final class AudioUploadManager implements IHttpCallback {

    private static final String TAG = AudioUploadManager.class.getSimpleName();

    /**
     * 点火事件
     */
    public static final int TYPE_WAKEUP_TRIGGERED = 30001;
    /**
     * asr 结束事件
     */
    public static final int TYPE_ASR_EXIT_TRIGGERED = 30002;
    /**
     * 请求上传开关
     */
    public static final int TYPE_REQUEST_SWITCH = 30003;
    /**
     * 重试上传
     */
    public static final int TYPE_UPLOAD_RETRY = 30004;

    /**
     * 点火音频透传信息最大个数
     */
    public static final int MAX_WAKEUP_INFO_NUM = 6;

    /**
     * 点火音频透传信息队列
     */
    private Queue<AudioInfo> wakeupInfoQueue;
    /**
     * Worker thread named "sdk_upload_wk" whose looper runs WorkHandler; created in init, quit and
     * set to null in release.
     */
    private HandlerThread handlerThread;

    /**
     * Stays false until a switch response with a non-zero "value" arrives, so nothing is uploaded
     * before the server enables it.
     */
    private boolean mSupportUpload = false;
    /**
     * Daily cap, compared with mUploadedTimes in isNeedUpload; the switch response can replace it
     * through "max_upload_times".
     */
    private int mMaxUploadTimes = 5;
    /**
     * Successful uploads today, loaded from preferences in init and raised by one on each HTTP_OK
     * upload response.
     */
    private int mUploadedTimes = 0;
    private int mPid;

    /**
     * Taken from the "device_id" entry of the token map and sent as "cuid" in switch and upload
     * requests.
     */
    private String mCuid;

    private Context mContext = null;

    public static final String KEY_LATEST_UPLOAD_INFO = "latest_upload_info";

    /**
     * Throttle window in milliseconds used by onWakeupTriggered; a wake-up within this window
     * after the last accepted one is dropped.
     */
    private long collectionInterval = 1000;

    /**
     * Time of the last accepted wake-up; 0 before the first one, so the first interval is always
     * far beyond the window.
     */
    private long lastWakeupTime = 0;

    // init 成功标记
    private           boolean       hasInit = false;
    private           AudioUploader uploader = null;
    /**
     * Null until init starts the thread; the public senders rely on hasInit being true only after
     * it is set.
     */
    private           Handler       workHandler = null;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is built
     * lazily and only once.
     */
    private static class SingletonHolder {
        /**
         * 静态初始化器，由JVM来保证线程安全
         */
        private static final AudioUploadManager INSTANCE = new AudioUploadManager();
    }

    /**
     * 单例
     */
    public static AudioUploadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 单例模式私有构造
     */
    private AudioUploadManager() {
        // Registers this manager as the uploader's callback, so switch and upload responses come
        // back through onHttpCallback.
        uploader = new AudioUploader(this);
    }

    /**
     * Safe to call after release, when the queue reference is already null; only the queued
     * wake-up entries are dropped.
     */
    private void clearQueue() {
        LogUtil.i(TAG, "clearQueue wakeupInfoQueue: " + wakeupInfoQueue + ", switch: " + mSupportUpload);

        if (wakeupInfoQueue != null) {
            wakeupInfoQueue.clear();
        }
    }


    long getCollectionInterval() {
        return collectionInterval;
    }

    /**
     * Reads the stored {"date","times"} record and returns its count only when the date matches
     * today's, so the count restarts each day.
     */
    private int getTodayUploadTimes() {

        String latestUploadInfo = PreferenceSetting.getString(mContext, KEY_LATEST_UPLOAD_INFO, "");
        LogUtil.d(TAG, "getTodayUploadTimes uploadedInfo: " + latestUploadInfo);

        int todayUploadedTimes = 0;
        try {
            // The default empty string fails to parse, so a first run falls into the catch block
            // and returns 0.
            JSONObject jsonObject = new JSONObject(latestUploadInfo);
            String date = jsonObject.optString("date");
            int times = jsonObject.optInt("times");

            String today = DateUtil.getTodayDate();
            if (today.equals(date)) {
                todayUploadedTimes = times;
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "getTodayUploadTimes error: " + e.getMessage());
        }
        return todayUploadedTimes;
    }

    /**
     * Upload is allowed only when the server switch is on and today's count is still below the
     * cap, e.g. 4 of 5 passes and 5 of 5 does not.
     */
    private boolean isNeedUpload() {
        return mSupportUpload && mUploadedTimes < mMaxUploadTimes;
    }

    /**
     * Runs once: the feature flag and the hasInit guard make repeated calls no-ops until release
     * clears hasInit.
     */
    public synchronized void init(Context context, Map<String, String> properties, Map<String, String> tokenMap) {
        if (!ConfigUtil.isEnableUploadAudio()) {
            LogUtil.d(TAG, "init ConfigUtil.isEnableUploadAudio: false");
            return;
        }

        if (hasInit || context == null) {
            return;
        }

        mContext = context;
        // The new thread is not yet alive, so the branch below starts it and builds the handler on
        // its looper.
        handlerThread = new HandlerThread("sdk_upload_wk");
        if (!handlerThread.isAlive()) {
            handlerThread.start();
            workHandler = new WorkHandler(handlerThread.getLooper());
        }

        wakeupInfoQueue = new LinkedList<>();

        // A missing or bad "pid" is turned into an int by NumUtil.safeToInt instead of being
        // parsed directly.
        mPid = NumUtil.safeToInt(properties.get("pid"));

        mCuid = tokenMap.get("device_id");

        // Set before requestSwitch, which would otherwise return early at its own hasInit check.
        hasInit = true;

        requestSwitch();

        mUploadedTimes = getTodayUploadTimes();

        LogUtil.d(TAG, "init mPid: " + mPid
                + ", mCuid: " + mCuid
                + ", mContext: " + mContext
                + ", mUploadedTimes: " + mUploadedTimes);
    }

    /**
     * Pending messages are dropped before the queue reference is nulled, and WorkHandler returns
     * early on a null queue.
     */
    public synchronized void release() {
        if (!hasInit) {
            return;
        }

        // 丢弃未处理的消息，避免队列置空后再被处理
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        // The thread is quit here and then dereferenced.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = null;
        workHandler = null;
        wakeupInfoQueue = null;
        hasInit = false;
        clearQueue();
    }

    /**
     * 保存唤醒音频到本地调试目录
     */
    private void saveAudioData(final byte[] audioData, final AudioInfo info) {

        // Writes a copy to disk only when the log level is below 4, a debug path is set and the
        // data is not empty; write errors are printed and swallowed.
        final String saveRootPath = ConfigUtil.getDebugPath();
        if (LogUtil.getLogLevel() < 4) {
            if (!TextUtils.isEmpty(saveRootPath)) {

                if (audioData != null && audioData.length != 0) {
                    String micPcmSaveDir = new File(saveRootPath, "wakeup_audio").getAbsolutePath();
                    String micPcmSavePath = "";
                    FileUtil.createDir(micPcmSaveDir);
                    StringBuilder slotBuild = new StringBuilder();

                    // File name has the form wp_<time>_<wake-up package>_<tts flag>_<wake-up
                    // sn>.pcm under the "wakeup_audio" folder.
                    slotBuild.append("wp").append("_")
                            .append(DateUtil.getCurrentTime())
                            .append("_").append(info.wakeupPkg)
                            .append("_").append(info.isTtsPlaying)
                            .append("_").append(info.wakeupSn)
                            .append(".pcm");

                    String fileName = slotBuild.toString();

                    File dstFile = new File(micPcmSaveDir, fileName);
                    micPcmSavePath = dstFile.getAbsolutePath();
                    FileOutputStream bos = null;
                    try {
                        LogUtil.d(TAG, "micPcmSavePath: " + micPcmSavePath);
                        bos = new FileOutputStream(dstFile);
                        bos.write(audioData);
                        bos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on both success and failure so the stream is always closed.
                        Util.closeSlient(bos);
                    }
                } else {
                    LogUtil.e(TAG, "saveAudioData micData error");
                }
            }
        }
    }

    /**
     * 上传唤醒音频
     */
    private void uploadAudio(final AudioInfo info, int pid, String cuid) {
        // Builds the request body with pid, cuid, the recognition sn and an "audio_info" object of
        // the wake-up details, then hands it with the raw audio to the uploader.
        if (info == null) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("pid", pid);
            object.put("cuid", cuid);
            object.put("sn", info.asrSn);
            object.put("type", "audio_map_wak_2500");

            JSONObject audioParams = new JSONObject();
            audioParams.put("wakeup_word", info.wakeupWord);
            audioParams.put("asr_sn", info.asrSn);
            audioParams.put("wakeup_sn", info.wakeupSn);
            audioParams.put("wakeup_millis", info.wakeupMillis);
            audioParams.put("is_tts_playing", info.isTtsPlaying);
            audioParams.put("ext_info", info.extInfo);

            object.put("audio_info", audioParams);
            // The recognition sn is passed as a separate argument as well as inside the JSON body;
            // any JSON or upload exception is only logged.
            uploader.postAudio(info.asrSn, object, info.audioData);
        } catch (Exception e) {
            LogUtil.e(TAG, "uploadAudio error: " + e.getMessage());
        }
    }

    /**
     * 内部 handler
     */
    private class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the worker thread; the queue is read into a local once so that a release during
         * handling cannot swap it mid-switch.
         */
        @Override
        public void handleMessage(Message msg) {
            Queue<AudioInfo> queue = wakeupInfoQueue;
            if (queue == null) {
                return;
            }
            switch (msg.what) {
                case TYPE_WAKEUP_TRIGGERED: {
                    int queuedSize = queue.size();
                    LogUtil.i(TAG, "before wakeup info queue size: " + queuedSize);
                    // At six queued entries new wake-ups are dropped instead of evicting older
                    // ones.
                    if (queuedSize < MAX_WAKEUP_INFO_NUM) {
                        AudioInfo wakeupInfo = (AudioInfo)msg.obj;
                        wakeupInfo.enqueueTime = System.currentTimeMillis();

                        // 点火包号往前取157包，往后取15包
                        long start = Math.max(wakeupInfo.wakeupPkg - 157, 0);
                        // With the 157-back and 15-forward window, wake-up package 200 gives start
                        // 43 and end 215; package 100 clamps start to 0.
                        long end = wakeupInfo.wakeupPkg + 15;

                        // Asks for 1024 bytes per package: 172 packages from start 43 to end 215
                        // give 176128 bytes.
                        int len = (int)((end - start) * 1024);
                        byte[] wakeupData = BaseMicInputStream.getWakeupDataByPkg(start, len);

                        LogUtil.i(TAG, "get wakeup audio start: " + start + ", end: " + end + ", len: " + len + ", wakeupData is null: " + (wakeupData == null));

                        // An entry is queued only when audio was returned, so a null or empty cut
                        // leaves the queue unchanged.
                        if (wakeupData != null && wakeupData.length > 0) {
                            wakeupInfo.audioData = wakeupData;
                            boolean success = queue.offer(wakeupInfo);
                            LogUtil.i(TAG, "wakeup info queue offer: " + success);

                            saveAudioData(wakeupInfo.audioData, wakeupInfo);
                        }
                    }

                    break;
                }
                case TYPE_ASR_EXIT_TRIGGERED: {
                    String asrSn = (String)msg.obj;
                    LogUtil.d(TAG, "TYPE_ASR_EXIT_TRIGGERED, start upload: " + asrSn + ", size: " + queue.size());
                    // Only the head is uploaded; it is peeked, not removed, so a retry can send it
                    // again with the sn set here.
                    AudioInfo info = queue.peek();

                    if (info != null) {
                        info.asrSn = asrSn;
                        uploadAudio(info, mPid, mCuid);
                    }

                    break;
                }
                case TYPE_REQUEST_SWITCH: {
                    String body = (String)msg.obj;
                    uploader.requestSwitch(body);
                    break;
                }
                // Re-sends the current head, which keeps the recognition sn it was given at ASR
                // exit.
                case TYPE_UPLOAD_RETRY: {
                    AudioInfo info = queue.peek();
                    if (info != null) {
                        uploadAudio(info, mPid, mCuid);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Type 1 carries the switch response and type 2 the upload response, matching the comments on
     * each case.
     */
    @Override
    public void onHttpCallback(int type, int errorCode, String body) {
        LogUtil.d(TAG, "onHttpCallback, type:" + type + ", errorCode:" + errorCode + ", response:" + body);
        switch (type) {
            // 请求上传开关
            case 1:
                if (errorCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONArray jsonArray = jsonObject.optJSONArray("switch");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            if (item != null) {
                                String itemType = item.optString("type");
                                if ("sw_map_wak_2500".endsWith(itemType)) {
                                    mSupportUpload = item.optInt("value") != 0;
                                    // A missing "max_upload_times" keeps the current cap instead
                                    // of resetting it.
                                    mMaxUploadTimes = item.optInt("max_upload_times", mMaxUploadTimes);
                                    LogUtil.d(TAG, "update switch:" + mSupportUpload + ", times:" + mMaxUploadTimes);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "TYPE_REQUEST_SWITCH error: " + e.getMessage());
                    }
                }
                break;
            // 上传音频数据
            case 2:
                if (errorCode == HttpURLConnection.HTTP_OK) {
                    // The count is raised and saved with today's date only on HTTP_OK; a failed
                    // upload does not count toward the cap.
                    mUploadedTimes++;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("date", DateUtil.getTodayDate());
                        object.put("times", mUploadedTimes);
                        PreferenceSetting.setString(mContext, KEY_LATEST_UPLOAD_INFO, object.toString());
                    } catch (Exception e) {
                        LogUtil.e(TAG, "TYPE_REQUEST_DATA error: " + e.getMessage());
                    }
                }
                // The queue is cleared whatever the upload result, so a failed clip is gone unless
                // a retry is sent before this response arrives.
                clearQueue();
                break;
        }
    }

    /**
     * 重置队列，如仅回调 fin 事件时 reset 情况
     */
    public void reset() {
        // Also removes delayed wake-up messages, so a wake-up received less than 1000 ms earlier
        // is never queued.
        clearQueue();
        if (workHandler != null) {
            LogUtil.d(TAG, "reset, isAlive: " + handlerThread.isAlive() + ", hasMessages: " + workHandler.hasMessages(TYPE_WAKEUP_TRIGGERED));

            workHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onAsrExitTriggered(String sn) {
        // Checked before the init guard; when uploading is not allowed the queued clips are
        // discarded instead of kept for later.
        boolean isNeedUpload = isNeedUpload();
        LogUtil.d(TAG, "onAsrExitTriggered, sn: " + sn + ", switch: " + mSupportUpload + ", isNeedUpload: " + isNeedUpload);
        if (!hasInit) {
            LogUtil.d(TAG, "onAsrExitTriggered, manager uninit!");
            return;
        }

        if (!isNeedUpload) {
            clearQueue();
            return;
        }

        // The upload work is posted to the worker thread so the queue is only read and changed
        // there.
        Message msg = workHandler.obtainMessage(TYPE_ASR_EXIT_TRIGGERED);
        msg.obj = sn;
        workHandler.sendMessage(msg);
    }

    /**
     * Sends pid and cuid as a JSON string to the worker thread, which asks the uploader for the
     * switch; the answer arrives as type 1.
     */
    public void requestSwitch() {
        if (!hasInit) {
            LogUtil.d(TAG, "requestSwitch, manager uninit!");
            return;
        }

        if (!ConfigUtil.isEnableUploadAudio()) {
            LogUtil.d(TAG, "requestSwitch ConfigUtil.isEnableUploadAudio: false");
            return;
        }

        LogUtil.d(TAG, "requestSwitch, sn: " + mPid + ", cuid: " + mCuid);
        // A HashMap is used so JSONObject can build the body from the map in one step.
        Map<String, Object> body = new HashMap<>();
        body.put("pid", mPid);
        body.put("cuid", mCuid);
        JSONObject object = new JSONObject(body);
        Message msg = workHandler.obtainMessage(TYPE_REQUEST_SWITCH);
        msg.obj = object.toString();
        workHandler.sendMessage(msg);
    }

    void setCollectionInterval(long collectionInterval) {
        this.collectionInterval = collectionInterval;
    }

    /**
     * Does nothing before init or once uploading is no longer allowed; otherwise the worker
     * re-sends the queue head.
     */
    public void onUploadRetry() {
        if (!hasInit) {
            LogUtil.d(TAG, "onUploadRetry, manager uninit!");
            return;
        }

        if (!isNeedUpload()) {
            return;
        }

        LogUtil.d(TAG, "onUploadRetry");
        Message msg = workHandler.obtainMessage(TYPE_UPLOAD_RETRY);
        workHandler.sendMessage(msg);
    }

    /**
     * The package number arrives as a string and is converted with NumUtil.safeToLong; the audio
     * itself is cut later on the worker thread.
     */
    public void onWakeupTriggered(String wakeupSn, String wakeupWord, String wakeupPkgNum, boolean isTtsPlaying, String extInfo) {
        if (!ConfigUtil.isEnableUploadAudio()) {
            LogUtil.d(TAG, "onWakeupTriggered ConfigUtil.isEnableUploadAudio: false");
            return;
        }

        if (!hasInit) {
            LogUtil.d(TAG, "onWakeupTriggered, manager uninit!");
            return;
        }

        long curTime = System.currentTimeMillis();
        // A zero or negative interval skips the throttle, so a clock that moves backwards never
        // blocks a wake-up.
        long interval = curTime - lastWakeupTime;

        LogUtil.d(TAG, "onWakeupTriggered, curTime: " + curTime + ", lastWakeupTime: " + lastWakeupTime + ", interval: " + interval);
        // With a 1000 ms window, wake-ups at t and t+800 keep only the first; since the dropped
        // one does not update lastWakeupTime, one at t+1200 is accepted.
        if (interval > 0 && interval <= collectionInterval) {
            return;
        }

        Message msg = workHandler.obtainMessage(TYPE_WAKEUP_TRIGGERED);
        AudioInfo wakeupInfo = new AudioInfo();
        wakeupInfo.wakeupSn = wakeupSn;
        wakeupInfo.wakeupWord = wakeupWord;
        wakeupInfo.wakeupMillis = curTime;
        wakeupInfo.isTtsPlaying = isTtsPlaying;
        wakeupInfo.wakeupPkg = NumUtil.safeToLong(wakeupPkgNum);
        wakeupInfo.extInfo = extInfo;
        msg.obj = wakeupInfo;

        // Delivery is delayed by 1000 ms before the worker cuts the audio; reset or release in
        // that time removes the message.
        workHandler.sendMessageDelayed(msg, 1000);

        // Updated only for accepted wake-ups, so throttling is measured from the last one actually
        // posted.
        lastWakeupTime = curTime;
    }
}
