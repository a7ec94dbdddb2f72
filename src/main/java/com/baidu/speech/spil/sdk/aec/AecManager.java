/*
 * Runs echo cancellation on 32 ms microphone packets against the playback reference audio read
 * from PlayCache, and chooses between two microphones. init loads the model into a native handle,
 * preferring an OTA model file when one is configured. process then reads one package of reference
 * audio, waits briefly when too little has arrived, resamples it to 16 kHz and passes both streams
 * to AECJni.process. It writes the linear output into bufferBack and the model output back into
 * bufferData. selectProcess runs the native microphone selection on every fifth package, and
 * selectProcessByMicInfo reuses its last choice. While a debug path is configured, copies of each
 * stage are appended to files on a single-thread executor.
 */
package com.baidu.speech.spil.sdk.aec;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.speech.aec.AECJni;
import com.baidu.speech.ota.framework.OtaEngine;
import com.baidu.speech.utils.ArrayUtil;
import com.baidu.speech.utils.AudioUtil;
import com.baidu.speech.utils.ConfigUtil;
import com.baidu.speech.utils.LogUtil;
import com.baidu.speech.utils.Util;
import com.baidu.speech.utils.Utility;
import com.baidu.speech.utils.audioproc.SigCommManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AecManager extends BaseAecManager {
    /*日志TAG*/
    public static final String TAG = "AecManager";
    private static final int SAMPLE_RATE_16K = 16000;
    /**
     * Worked: 16 samples per ms × 2 bytes × 32 ms = 1024 bytes, so every package handed to the
     * native AEC has this size whatever the playback rate.
     */
    private static final int ONE_PKG_LEN_16K = 1024; // 16k下，16bit，数据包长度为1024bytes
    private static final int PACKAGE_LEN_MS = 32; // 一包数据为32ms，
    private static final int BYTE_PER_SAMPLE = 2;
    public static final boolean DEFAULT_IS_ENABLE_AEC = true;

    private boolean hasInit = false;                // 是否初始化
    private boolean hasSelectInit = false;          // 是否完成双麦选路初始化
    private String mBaseDebugDir = "";             // debug目录
    private String mDebugDir = "";             // debug目录
    /**
     * 512 shorts are the 1024 bytes of one package; the native call fills this buffer, and process
     * copies it into bufferBack.
     */
    private short[] mLinearAecOut = new short[512];    // 1024
    /**
     * Filled by the native call alongside the linear output; process copies it over the caller's
     * microphone data.
     */
    private short[] mModelAecOut = new short[512];    // 1024
    /**
     * Filled by AECJni.process and AECJni.resetEnergyInfo, and returned by reference from
     * getAecEnergyInfo, so callers see later updates.
     */
    private float[] mAecEnergyInfo = new float[6];
    /**
     * Counts packages that reached the AEC step since init; written together with mCurrentWm as
     * "count_wm" in each statistic.txt line.
     */
    private int mStatisticCount = 0;
    private int mCurrentWm = 0;
    private long mAecHandle = 0;       // AEC算法engine 指针
    private long mSelectHandle = 0;          // 算法engine 指针
    /**
     * Sign picks the output microphone: a value of zero or above selects microphone 0, and a
     * negative value selects microphone 1.
     */
    private int mCurrMicInfo = 0;   // 当前双麦选路结果
    private boolean mHaveRef = false;

    private Executor mDebugExecutor;

    private String mAecModelPath = "";
    /**
     * Counts selectProcess calls that get past the handle check; only indexes divisible by 5 run
     * the native selection.
     */
    private long mSelectPkgIndex = 0;
    /**
     * Number of consecutive process calls that found no reference data; from the third one on,
     * process stops waiting for playback.
     */
    private int refEmptyNum = 0;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen only once.
     */
    private static class AECManagerHolder {
        private static final AecManager INSTANCE = new AecManager();
    }

    /**
     * Returns -1 while debugging is off, because mDebugDir is set only by resetDebug under a
     * non-empty debug root.
     */
    private int getDebugAecRefWm(byte[] data) {
        if (!TextUtils.isEmpty(mDebugDir)) {
            return SigCommManager.getInstance().getTagFromPCM(data);
        }
        return -1;
    }

    public static AecManager getInstance() {
        return AECManagerHolder.INSTANCE;
    }

    /**
     * Each value selects a target file in saveDebugAudioData; the values with no case in its
     * switch, such as TTS_AUDIO and PREPARE_CACHE, write nothing.
     */
    enum SAVE_TYPE {
        MIC_ORIGIN_AUDIO,
        REF_ORIGIN_AUDIO,
        REF_AUDIO_PURE,
        AEC_IN_MIC_AUDIO,
        AEC_IN_REF_AUDIO,
        REF_AUDIO_RESAMPLE,
        AEC_AUDIO,
        AEC_OUT_AUDIO_LINEAR,
        AEC_OUT_AUDIO_MODEL,
        AEC_KWS_AUDIO,
        TTS_AUDIO,
        MIC_SKIP,
        REF_SKIP,
        REF_INSERT,
        PREPARE_CACHE
    }

    /**
     * Saves the exact microphone and reference packages fed to the AEC, but only when insert is
     * true and debugging is on.
     */
    private void saveDebugAecInData(byte[] buffer, int offset, int lenIn, byte[] refOut, int refOffset, int lenRef,
            boolean insert) {
        if (insert) {
            if (!TextUtils.isEmpty(mDebugDir)) {
                saveDebugAudioData(buffer, offset, lenIn, SAVE_TYPE.AEC_IN_MIC_AUDIO, true);
                saveDebugAudioData(refOut, refOffset, lenRef, SAVE_TYPE.AEC_IN_REF_AUDIO, true);
            }
        }
    }

    private void saveDebugAudioData(byte[] data, int start, int len, SAVE_TYPE type) {
        saveDebugAudioData(data, start, len, type, true);
    }

    /**
     * With copy true, the slice is copied before it is queued. Process overwrites bufferData with
     * the model output right after saving it, so the queued write needs its own copy of the data.
     */
    private void saveDebugAudioData(byte[] data, int start, int len, SAVE_TYPE type, boolean copy) {
        // Debugging is off while mDebugDir is empty, and empty or zero-length data is dropped
        // before any copy or executor work.
        if (TextUtils.isEmpty(mDebugDir) || data == null || data.length <= 0 || len <= 0) {
            return;
        }
        byte[] d = data;
        int s = start;
        if (copy) {
            d = new byte[len];
            ArrayUtil.memCopy(data, start, d, 0, len);
            s = 0;
        }
        // The executor is created lazily; as a single thread it runs writes in the order they were
        // queued, so every file keeps its package order.
        if (mDebugExecutor == null) {
            mDebugExecutor = Executors.newSingleThreadExecutor();
        }
        final byte[] debugData = d;
        final int offset = s;
        mDebugExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("sdk_debug_aec");
                // A debug path changed at runtime is picked up here: resetDebug makes a new
                // timestamped directory, and later writes go there.
                if (!ConfigUtil.getDebugPath().equals(mBaseDebugDir)) {
                    mBaseDebugDir = ConfigUtil.getDebugPath();
                    resetDebug();
                }
                try {
                    String filePath = "";
                    switch (type) {
                        case MIC_ORIGIN_AUDIO:
                            filePath = mDebugDir + "/mic_origin.pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            break;
                        case REF_ORIGIN_AUDIO:
                            // The file name takes the playback sample rate at write time, so a
                            // rate change starts a new file for the reference audio at the new
                            // rate.
                            filePath = mDebugDir + "/ref_origin_" + PlayCache.getInstance().getSampleRate() + ".pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            break;
                        case REF_AUDIO_PURE:
                            filePath = mDebugDir + "/ref_pure_" + PlayCache.getInstance().getSampleRate() + ".pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            break;
                        case AEC_IN_MIC_AUDIO:
                            filePath = mDebugDir + "/aec_in_mic.pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            break;
                        case AEC_IN_REF_AUDIO:
                            filePath = mDebugDir + "/aec_in_ref.pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            break;
                        case REF_AUDIO_RESAMPLE:
                            filePath = mDebugDir + "/refResample.pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            break;
                        case AEC_AUDIO:
                            filePath = mDebugDir + "/aec_out.pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            break;
                        case AEC_OUT_AUDIO_LINEAR:
                            filePath = mDebugDir + "/aec_out_linear.pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            break;
                        case AEC_OUT_AUDIO_MODEL:
                            filePath = mDebugDir + "/aec_out_model.pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            break;
                        case AEC_KWS_AUDIO:
                            filePath = mDebugDir + "/aec_kwd_out.pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            break;
                        case MIC_SKIP:
                            filePath = mDebugDir + "/mic_skipped.pcm";
                            saveOutfile(debugData, offset, len, filePath);
                            // Each skip or insert event also appends a CSV line of
                            // "count_wm,TYPE,length" to statistic.txt, tying it to the package
                            // counter.
                            String log = String.format(Locale.CHINA, "%s,%s,%d\n",
                                    mStatisticCount + "_" + mCurrentWm, SAVE_TYPE.MIC_SKIP.name(), len);
                            saveOutfile(log.getBytes(), 0, log.length(), mDebugDir + "/statistic.txt");
                            break;
                        case REF_SKIP:
                            filePath = mDebugDir + "/ref_skipped.pcm";
                            saveOutfile(debugData, offset, len, filePath);

                            String log2 = String.format(Locale.CHINA, "%s,%s,%d\n",
                                    mStatisticCount + "_" + mCurrentWm, SAVE_TYPE.REF_SKIP.name(), len);
                            saveOutfile(log2.getBytes(), 0, log2.length(), mDebugDir + "/statistic.txt");
                            break;
                        case REF_INSERT:
                            String log3 = String.format(Locale.CHINA, "%s,%s,%d\n",
                                    mStatisticCount + "_" + mCurrentWm, SAVE_TYPE.REF_INSERT.name(), len);
                            saveOutfile(log3.getBytes(), 0, log3.length(), mDebugDir + "/statistic.txt");
                            break;
                        default:
                            break;
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    LogUtil.printVoiceLog(TAG, e);
                }
            }
        });
    }

    private void saveDebugStringToAecInfo(String info) {
        // Also needs hasInit, so free writes its line before it clears the flag.
        if (!TextUtils.isEmpty(mDebugDir) && !TextUtils.isEmpty(info) && hasInit) {
            try {
                // 保存AEC状态信息
                saveOutfile(info.getBytes(), 0, info.length(), mDebugDir + "/aec_info.txt");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtil.printVoiceLog(TAG, e);
            }
        }
    }

    /**
     * 将获取的数据存放入自定义文件
     *
     * @param data 保存数据
     * @param path 指定保存路径
     * @throws FileNotFoundException 文件路径指定错误会抛出文件未找到异常
     */
    private void saveOutfile(byte[] data, int start, int len, String path) throws FileNotFoundException {
        // Each call opens the file in append mode, writes one slice and closes it, so data from
        // separate runs in the same directory piles up.
        if (data == null || len == 0 || TextUtils.isEmpty(path)) {
            return;
        }
        OutputStream fos = null;
        try {
            // 以追加的形式打开文件输出流
            fos = new FileOutputStream(path, true);
            fos.write(data, start, len);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.printVoiceLog(TAG, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.printVoiceLog(TAG, e);
                }
            }
        }
    }

    @Override
    public synchronized void free() {
        if (!hasInit) {
            return;
        }
        LogUtil.i(TAG, "[free]hasInit = " + hasInit);
        PlayCache.isPlay = false;
        PlayCache.isFirstData = true;
        saveDebugStringToAecInfo("free:" + System.currentTimeMillis() + "\n");
        Arrays.fill(mAecEnergyInfo, 0f);
        try {
            if (mAecHandle != 0) {
                // 释放AEC算法实例
                AECJni.free(mAecHandle);
                mAecHandle = 0;
            }
            // If the native free throws, hasInit stays true, and a later call to free will try
            // again.
            hasInit = false;
        } catch (Exception e) {
            String message = "Exception: " + e.toString();
            LogUtil.e(TAG, "[free] " + message);
        }
    }

    /**
     * 初始化
     *
     * @param aecModelPath aec模型路径
     * @return 是否初始化
     */
    @Override
    public synchronized boolean init(String aecModelPath, boolean enablePlay, int ttsChannel) {
        Log.i(TAG, "[init] begin hasInit = " + hasInit + ", model input path = " + aecModelPath);
        if (hasInit) {
            return false;
        }
        String newPath = aecModelPath;
        // The OTA model file wins only when OTA is enabled, an update path is set and the file
        // name is non-empty; otherwise the given path is made absolute.
        if (ConfigUtil.isEnableAlgOta() && ConfigUtil.getOtaUpdatePath().length() > 0 && !TextUtils.isEmpty(
                ConfigUtil.getAecOtaModelFile())) {
            newPath = ConfigUtil.getAecOtaModelFile();
        } else {
            newPath = new File(aecModelPath).getAbsolutePath();
        }
        LogUtil.d(TAG, "[init] real aecModelPath: " + newPath + ", ota switch: " + ConfigUtil.isEnableAlgOta()
                + ", ota update path: " + ConfigUtil.getOtaUpdatePath());
        // Stored before the existence check, so it holds the last path tried even when init fails.
        mAecModelPath = newPath;
        if (TextUtils.isEmpty(newPath)) {
            return false;
        }
        File aecModelFile = new File(newPath);
        if (!aecModelFile.exists()) {
            LogUtil.e(TAG, "[init] aecModelFile is not exist! " + aecModelFile);
            return false;
        }
        try {
            mBaseDebugDir = ConfigUtil.getDebugPath();
            resetDebug();
            mStatisticCount = 0;
            // A zero handle means native init failed, and this is reported to the OTA engine so
            // the faulty model can be handled there.
            mAecHandle = AECJni.init(aecModelFile.getAbsolutePath(), 1, 1, true, true);
            if (mAecHandle == 0) {
                OtaEngine.getInstance().otaSetAecError();
            } else {
                LogUtil.i(TAG, "aec init success");
            }

            // Playback cache and microphone choice are reset so a new session does not mix in
            // reference audio or selection state from before.
            restAudioArray();
            PlayCache.getInstance().reset("aec_init");
            mCurrMicInfo = 0;
            hasInit = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "[init]hasInit = " + e.toString());
            LogUtil.printVoiceLog(TAG, e);
        }
        Arrays.fill(mAecEnergyInfo, 0f);
        // Runs after the try, so on a failed init this returns -12 because there is no handle.
        int status = setLogLevel(BaseAecManager.sLogLevel);
        LogUtil.i(TAG, "[init] end hasInit = " + hasInit + ", aecModelPath = " + newPath + ", mAecHandle: " + mAecHandle
                + ", aecLogLevel = " + BaseAecManager.sLogLevel + ", statusSetLevel: " + status);
        saveDebugStringToAecInfo("init:" + SAMPLE_RATE_16K + ":" + ttsChannel + ":" + System.currentTimeMillis() + "\n");

        return hasInit;
    }

    @Override
    public synchronized void freeSelect() {
        if (!hasSelectInit) {
            return;
        }
        if (mSelectHandle != 0) {
            // 释放双麦选路算法实例
            AECJni.selectFree(mSelectHandle);
            mSelectHandle = 0;
            mCurrMicInfo = 0;
            hasSelectInit = false;
        }
    }

    @Override
    public synchronized void initSelect() {
        LogUtil.d(TAG, "[initSelect]  hasSelectInit = " + hasSelectInit);
        if (!hasSelectInit) {
            mSelectHandle = AECJni.selectInit();
            hasSelectInit = true;
        }
        LogUtil.d(TAG, "[initSelect] hasSelectInit = " + hasSelectInit + ", mSelectHandle = " + mSelectHandle);
    }

    @Override
    public int getLogLevel() {
        if (mAecHandle == 0) {
            // -12 means no AEC handle, the same code that setLogLevel uses.
            return -12;
        }
        return AECJni.getLogLevel(mAecHandle);
    }

    @Override
    public float[] getAecEnergyInfo() {
        return mAecEnergyInfo;
    }

    @Override
    public int getCurrentMicInfo() {
        return mCurrMicInfo;
    }

    @Override
    public boolean getHaveRef() {
        return mHaveRef;
    }

    @Override
    public int setLogLevel(int logLevel) {
        if (mAecHandle == 0) {
            return -12;
        }
        if (logLevel > -1) {
            return AECJni.setLogLevel(mAecHandle, logLevel);
        } else {
            return -13;
        }
    }

    @Override
    public byte[] getTtsData() {
        int byteNum = (PlayCache.getInstance().getSampleRate() / 1000) * BYTE_PER_SAMPLE * PACKAGE_LEN_MS;
        byte[] buffer = new byte[byteNum];
        if (mSelectHandle == 0) {
            LogUtil.f(TAG, "getTtsData audio or handle error! handle: " + mSelectHandle);
            return buffer;
        }
        PlayCache.readerCall.getData(buffer, 0, byteNum);

        return buffer;
    }

    @Override
    public int process(byte[] bufferData, byte[] bufferBack, int offset, int len, int wm, long timeAec) {
        LogUtil.v(TAG, "process byteCount: " + len);

        if (len < ONE_PKG_LEN_16K) {
            LogUtil.e(TAG, "process len not enough byteCount: " + len);
        }

        // The raw microphone package is saved before any early return, so the debug file holds
        // input even while AEC is unavailable.
        saveDebugAudioData(bufferData, offset, ONE_PKG_LEN_16K, SAVE_TYPE.MIC_ORIGIN_AUDIO);
        if (mAecHandle == 0) {
            saveDebugStringToAecInfo("process return aec handle == -1\n");
            return -1;
        }
        if (PlayCache.readerCall == null) {
            saveDebugStringToAecInfo("process return PlayCache == null\n");
            return -3;
        }

        try {
            // 读取的数据存入byte[]数组，便于算法处理
            int sampleRate = PlayCache.getInstance().getSampleRate();
            // Integer division: 44100 Hz gives 44 × 2 × 32 = 2816 bytes, while 16000 Hz gives the
            // 1024 the AEC takes.
            int refSize = (sampleRate / 1000) * BYTE_PER_SAMPLE * PACKAGE_LEN_MS;
            byte[] byteOut = new byte[refSize];
            int refRemainingLen = PlayCache.readerCall.available();

            if (refRemainingLen <= 0) {
                this.refEmptyNum += 1;
            } else {
                this.refEmptyNum = 0;
            }
            // On the first and second empty package in a row, this waits up to 4 × 10 ms for
            // playback to start. From the third on it skips the wait, so long silences add no
            // delay to each package.
            if (this.refEmptyNum > 0 && this.refEmptyNum < 3) {
                // reference empty for a short while, wait for data ongoing
                int count = 0;
                while (true) {
                    if (refRemainingLen > 0 || count >= 4) {
                        break;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        LogUtil.printVoiceLog(TAG, e);
                    }
                    refRemainingLen = PlayCache.readerCall.available();
                    String log = "refRemainingLen not 32ms: count:" + count + ", refEmptyNum:" + this.refEmptyNum +
                            ", length:" + refRemainingLen + ":";
                    LogUtil.e(TAG, log);
                    saveDebugStringToAecInfo(log + ":" + System.currentTimeMillis() + "\n");
                    count++;
                }
            }

            // require 32ms and remaining not satisfied. wait for data ongoing
            int count = 0;
            // If some reference arrived but less than one package, this waits up to 5 × 10 ms more
            // for the rest before reading whatever is there.
            while (refRemainingLen > 0 && refRemainingLen < refSize && count < 5) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    LogUtil.printVoiceLog(TAG, e);
                }
                refRemainingLen = PlayCache.readerCall.available();
                String log = "refRemainingLen not 32ms: count:" + count + ", length:" + refRemainingLen + ":";
                LogUtil.e(TAG, log);
                saveDebugStringToAecInfo(log + ":" + System.currentTimeMillis() + "\n");
                count++;
            }

            // readSize can be less than refSize, or zero or below; the rest of byteOut stays zero.
            int readSize = PlayCache.readerCall.read(byteOut, 0, byteOut.length);

            // The origin file gets the whole padded buffer, and the pure file gets only the bytes
            // actually read.
            saveDebugAudioData(byteOut, 0, byteOut.length, SAVE_TYPE.REF_ORIGIN_AUDIO);
            saveDebugAudioData(byteOut, 0, readSize, SAVE_TYPE.REF_AUDIO_PURE);

            // Stays all zeros when nothing was read, so the AEC then runs with a silent reference.
            byte[] refAecInBuffer = new byte[ONE_PKG_LEN_16K];
            if (readSize > 0) {
                // Example: a 1536-byte 24 kHz package is resampled into 1024 bytes; at 16 kHz the
                // bytes are copied directly.
                if (sampleRate != SAMPLE_RATE_16K) {
                    PlayCache.getInstance().resample(sampleRate, byteOut, refAecInBuffer);
                } else {
                    System.arraycopy(byteOut, 0, refAecInBuffer, 0, refSize);
                }
            }
            saveDebugAecInData(bufferData, offset, ONE_PKG_LEN_16K, refAecInBuffer, 0, refAecInBuffer.length, true);

            boolean haveRef = readSize > 0;
            if (haveRef != mHaveRef) {
                mHaveRef = haveRef;
            }

            LogUtil.v(TAG, "process refRemainingLen:"
                    + refRemainingLen + ", refReadSize: " + readSize + ", refSize:" + refSize + ", byteOffset:" + offset
                    + ", byteCount:" + len + ", PlayCache pos: " + PlayCache.getCurrentPosition());

            mCurrentWm = wm;
            mStatisticCount += 1;

            int retValue = 0;

            // process aec
            synchronized (this) {
                Arrays.fill(mLinearAecOut, (short) 0);
                Arrays.fill(mModelAecOut, (short) 0);

                retValue = AECJni.process(mAecHandle, Utility.byteToShortArray(bufferData, offset, ONE_PKG_LEN_16K),
                        Utility.byteToShortArray(refAecInBuffer, 0, ONE_PKG_LEN_16K), mLinearAecOut, mModelAecOut, 4,
                        mAecEnergyInfo, PlayCache.getInstance().getCurTtsIndex(), PlayCache.getInstance().getAudioFeature());
            }

            LogUtil.v(TAG, "AEC mAecEnergyInfo: " + Util.arrayToString(mAecEnergyInfo));

            // A non-zero native status is only logged; the output buffers are still copied, and
            // the method still returns len.
            if (retValue != 0) {
                LogUtil.e(TAG, "AEC Status error: " + retValue);
            }

            byte[] aecOutLinearBytes = Utility.shortToByteArray(mLinearAecOut);
            byte[] aecOutModelBytes = Utility.shortToByteArray(mModelAecOut);
            // Linear output goes to bufferBack; the model output then replaces the caller's
            // microphone data in bufferData at the same offset.
            ArrayUtil.memCopy(aecOutLinearBytes, 0, bufferBack, offset, ONE_PKG_LEN_16K);
            ArrayUtil.memCopy(aecOutModelBytes, 0, bufferData, offset, ONE_PKG_LEN_16K);
            saveDebugAudioData(aecOutLinearBytes, 0, ONE_PKG_LEN_16K, SAVE_TYPE.AEC_OUT_AUDIO_LINEAR);
            saveDebugAudioData(aecOutModelBytes, 0, ONE_PKG_LEN_16K, SAVE_TYPE.AEC_OUT_AUDIO_MODEL);

            return len;

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.printVoiceLog(TAG, e);
        }
        return 0;
    }

    @Override
    public void resetDebug() {
        String rootPath = ConfigUtil.getDebugPath();
        if (TextUtils.isEmpty(rootPath)) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("MMdd_HHmmss", Locale.CHINA);
        String dateStr = format.format(new Date());
        File debugDir = new File(rootPath, "aec_" + dateStr);
        boolean isExist = true;
        if (!debugDir.exists()) {
            debugDir.mkdirs();
            isExist = debugDir.exists();
        }
        mDebugDir = debugDir.getAbsolutePath();
        LogUtil.d(TAG, "resetDebug mDebugDir: " + mDebugDir + ", isExist: " + isExist);
        if (mDebugExecutor == null) {
            mDebugExecutor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public int resetEnergyInfo() {
        if (mAecHandle == 0) {
            saveDebugStringToAecInfo("process return aec handle == -1,");
            return -1;
        }
        synchronized (this) {
            Arrays.fill(mAecEnergyInfo, 0f);
            LogUtil.d(TAG, "AEC reset before mAecEnergyInfo: " + Util.arrayToString(mAecEnergyInfo));
            int ret = AECJni.resetEnergyInfo(mAecHandle, mAecEnergyInfo);
            LogUtil.d(TAG, "AEC reset after mAecEnergyInfo: " + Util.arrayToString(mAecEnergyInfo) + ", ret: " + ret);
            return ret;
        }
    }

    @Override
    public synchronized int selectProcess(byte[] buffer, byte[] buffer_Ref, byte[] bufferBack, int channel,
            int[] currMicInfo) {
        if (buffer == null || buffer_Ref == null || bufferBack == null) {
            LogUtil.e(TAG, "selectProcess audio error!");
            return -1;
        }
        int len = buffer.length;
        int lenSingle = len / channel;
        int retValue = 0;
        if (channel == 1) {
            LogUtil.v(TAG, "selectProcess channel: " + channel + ", len: " + len);
            ArrayUtil.memCopy(buffer, 0, bufferBack, 0, lenSingle);
            return 1;
        }
        byte[] bufferData0 = new byte[lenSingle]; // 麦1
        byte[] bufferData1 = new byte[lenSingle]; // 麦2
        short[] bufferOut = new short[lenSingle / BYTE_PER_SAMPLE];
        AudioUtil.splitAudio(buffer, bufferData0, bufferData1, channel);
        // Without a selection handle, microphone 0 is copied out and -2 is returned; currMicInfo
        // and the package index are left unchanged.
        if (mSelectHandle == 0) {
            LogUtil.f(TAG, "selectProcess select handle error: " + mSelectHandle);
            ArrayUtil.memCopy(bufferData0, 0, bufferBack, 0, lenSingle);
            return -2;
        }

        // process Select, only every 5th package
        int selectPkg = 5;
        // The post-increment makes the first package run selection, then calls 6, 11 and so on;
        // the calls in between return 101 and keep the last choice.
        if (mSelectPkgIndex++ % selectPkg == 0) {
            int[] tmpArray = new int[1];
            LogUtil.v(TAG, "selectProcess mSelectHandle: " + mSelectHandle + ", lenSingle: " + lenSingle
                    + ", mCurrMicInfo: " + mCurrMicInfo + ", bufferRef.length: " + buffer_Ref.length + ", bufferOutShort: "
                    + bufferOut.length);

            retValue = AECJni.selectProcess(mSelectHandle, Utility.byteToShortArray(bufferData0, 0, lenSingle),
                    Utility.byteToShortArray(bufferData1, 0, lenSingle),
                    Utility.byteToShortArray(buffer_Ref, 0, buffer_Ref.length),
                    tmpArray, mCurrMicInfo, lenSingle, buffer_Ref.length, bufferOut);
            if (tmpArray[0] != mCurrMicInfo) {
                mCurrMicInfo = tmpArray[0];
            }
            LogUtil.v(TAG,
                    "selectProcess selectMic: " + tmpArray[0] + " channel: " + channel + " len: " + len + " ret: "
                            + retValue + ", mSelectHandle: " + mSelectHandle);
        } else {
            retValue = 101;
        }
        // 与选路结果保持一致，输出对应麦直连音
        currMicInfo[0] = mCurrMicInfo;
        byte[] bufferOutLinear = mCurrMicInfo >= 0 ? bufferData0 : bufferData1;
        ArrayUtil.memCopy(bufferOutLinear, 0, bufferBack, 0, lenSingle);

        return retValue;
    }

    @Override
    public synchronized int selectProcessByMicInfo(byte[] buffer, byte[] bufferBack, int channel) {
        if (buffer == null || bufferBack == null) {
            LogUtil.e(TAG, "selectProcessByMicInfo audio error!");
            return -1;
        }
        int len = buffer.length;
        int lenSingle = len / channel;
        if (channel == 1) {
            LogUtil.v(TAG, "selectProcess channel: " + channel + ", len: " + len);
            ArrayUtil.memCopy(buffer, 0, bufferBack, 0, lenSingle);
            return 1;
        }
        byte[] bufferData0 = new byte[lenSingle];
        byte[] bufferData1 = new byte[lenSingle];
        AudioUtil.splitAudio(buffer, bufferData0, bufferData1, channel);

        byte[] bufferOutLinear = mCurrMicInfo < 0 ? bufferData1 : bufferData0;
        ArrayUtil.memCopy(bufferOutLinear, 0, bufferBack, 0, lenSingle);

        return 0;
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private AecManager() {
    }
}
