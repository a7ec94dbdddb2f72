/*
 * Static entry point to the speech SDK. initSDK validates the base parameters, loads native
 * libraries, sets up logging and OTA, then initialises the parameter and upload managers; it
 * returns a status code and refuses to run again after one success. The start methods merge stored
 * parameters and fill defaults into a JSONObject. Each then sends a named command such as
 * "asr.start" to one of four EventManagers, which are created lazily and shared by all later
 * calls. Control, config and player methods send further commands to those same managers and do
 * nothing while the target manager is null. Long-connection, event-post, logging and
 * network-engine calls forward to their own singletons.
 */
package com.baidu.speech;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.speech.asr.EventManagerAsr;
import com.baidu.speech.audio.BaseMicInputStream;
import com.baidu.speech.core.BDSHttpRequestMaker;
import com.baidu.speech.core.BDSSDKLoader;
import com.baidu.speech.dcs.connection.DcsLongConnectionService;
import com.baidu.speech.debug.DebugController;
import com.baidu.speech.net.QuicEngine;
import com.baidu.speech.ota.framework.OtaEngine;
import com.baidu.speech.ota.framework.OtaEventCallback;
import com.baidu.speech.params.ParamsManager;
import com.baidu.speech.postevent.DcsEvent;
import com.baidu.speech.postevent.DcsPostEventManager;
import com.baidu.speech.process.ProcessAudioManager;
import com.baidu.speech.spil.sdk.aec.BaseAecManager;
import com.baidu.speech.upload.AsrUploadManager;
import com.baidu.speech.upload.AudioUploadManager;
import com.baidu.speech.upload.SwitchRequest;
import com.baidu.speech.utils.CommonParam;
import com.baidu.speech.utils.ConfigUtil;
import com.baidu.speech.utils.JsonUtil;
import com.baidu.speech.utils.LogUtil;
import com.baidu.speech.utils.MapUtil;
import com.baidu.speech.utils.PropUtils;
import com.baidu.speech.utils.StreamUtil;
import com.baidu.speech.utils.Util;
import com.baidu.speech.utils.Utility;
import com.baidu.speech.utils.analysis.AnalysisInterceptor;
import com.baidu.speech.utils.audioproc.HPFManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and process-wide. The four EventManager fields are created on first use,
 * keyed by kind ("mic", "asr", "wp", "slot"), and reused afterwards. A listener registered through
 * one call therefore stays attached for later sessions until it is unregistered or release() drops
 * the manager.
 */
public class SpeechEventManager {
    private static final String TAG = "SpeechEventManager";
    /**
     * Overwritten with the application context by initSDK, startWakeUp and startAsr. Keeping the
     * application context rather than the passed one avoids holding a short-lived context such as
     * an Activity in a static field.
     */
    public static Context sAppContext;

    private static EventManager mMicManager;
    private static EventManager mAsrManager;
    private static EventManager mWpManager;
    private static EventManager mSlotManager;

    /**
     * Set only on the final success path of initSDK. A call that fails validation or OTA
     * initialisation leaves it false, so a later initSDK runs every step again.
     */
    private static boolean hasInit = false;

    /**
     * Decoder mode for the current startAsr call. It is reset to 0, set to 1 when a grammar is
     * given, and then replaced by any explicit decoder value. A non-zero value makes startAsr load
     * keywords before sending asr.start.
     */
    private static int sDecoder;
    /**
     * Default wake word. It goes into the words array when startWakeUp receives none, and is
     * reported as wakeup_words when startAsr takes its backtrack branch.
     */
    private static final String WP_WD = "小度小度";

    private static final String PARAM_PID = "pid";
    private static final String PARAM_DEVICE_ID = "device_id";

    /**
     * Key in the base parameter map whose value is a JSON string holding the three log-file keys
     * below. initSDK parses it and passes those values to openSDKLogFile.
     */
    private static final String PARAM_OPEN_SDK_LOG_FILE = "openSDKLogFile";
    private static final String PARAM_LOG_FOLDER_PATH = "log_folder_path";
    private static final String PARAM_LOG_FILE_SIZE = "log_file_size";
    private static final String PARAM_LOG_FILE_MODE = "log_file_mode";
    /**
     * Used in the JSON start parameters, the base parameter map and the event-post map alike. In
     * each case 10 is the fallback level.
     */
    private static final String PARAM_LOG_LEVEL = "log_level";

    private static BlockingQueue<DcsEvent> postEventsQueue = new LinkedBlockingQueue<DcsEvent>();
    private static List<EventManager> postEventManagerList = new ArrayList<>();
    private static ExecutorService postEventExecutorService;
    private static boolean initPostEvent = false;
    private static int postThreadSize = 3;
    private static int eventId = -1;
    private static Object putLock = new Object();
    /**
     * Private so the class is used only through its static methods.
     */
    private SpeechEventManager() {
    }

    public static void initModelFile(Map<String, String> params,
                                     final IModelFileInitListener modelFileInitListener) {
    }

    /**
     * Returns false without touching the file system when either path is null or empty. Otherwise
     * it returns whatever Util.CheckMD5AndCopyFile reports for the pair.
     */
    public static boolean initModelFile(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        return Util.CheckMD5AndCopyFile(src, dst);
    }

    public static void setEnableQuic(boolean enable) {
    }

    public static void setEnableE2E(boolean enable) {
        LogUtil.i(TAG, "setEnableE2E: " + enable);
    }

    /**
     * Holds the base parameters, the OTA maps and the OTA listener. The three OTA-related maps are
     * not final because initSDK replaces null ones with empty maps and adds pid and device_id to
     * them before handing them on.
     */
    public static class SDKConfig {
        private final Map<String, String> baseParamMap;
        private Map<String, String> otaParamMap;
        private Map<String, String> otaAlgResMap;
        private Map<String, String> externalMap;
        private final OtaEventCallback otaListener;

        /**
         * Copies the builder's map references, not the map contents. Changes the caller later
         * makes to a passed map, and the entries initSDK adds, are seen through both the caller's
         * map and this config.
         */
        public SDKConfig(Builder builder) {
            this.baseParamMap = builder.asrParamMap;
            this.otaParamMap = builder.otaParamMap;
            this.otaAlgResMap = builder.otaAlgResMap;
            this.externalMap = builder.externalMap;
            this.otaListener = builder.otaListener;
        }

        @Override
        public String toString() {
            return "SDKConfig{" +
                    ", asrParamMap=" + baseParamMap +
                    ", otaParamMap=" + otaParamMap +
                    ", otaAlgResMap=" + otaAlgResMap +
                    ", externalMap=" + externalMap +
                    ", otaListener=" + otaListener +
                    '}';
        }

        /**
         * Every setter returns the builder for chaining, and any map left unset stays null until
         * initSDK fills it in. setOtaExternalMap and setExternalMap write the same field, so
         * whichever is called last wins.
         */
        public static class Builder {
            private Map<String, String> asrParamMap;
            private Map<String, String> otaParamMap;
            private Map<String, String> otaAlgResMap;
            private Map<String, String> externalMap;
            private OtaEventCallback otaListener;

            public Builder setAsrParamMap(Map<String, String> asrParamMap) {
                this.asrParamMap = asrParamMap;
                return this;
            }

            public Builder setOtaParamMap(Map<String, String> otaParamMap) {
                this.otaParamMap = otaParamMap;
                return this;
            }

            public Builder setOtaAlgResMap(Map<String, String> otaAlgResMap) {
                this.otaAlgResMap = otaAlgResMap;
                return this;
            }

            public Builder setOtaExternalMap(Map<String, String> externalMap) {
                this.externalMap = externalMap;
                return this;
            }

            public Builder setExternalMap(Map<String, String> externalMap) {
                this.externalMap = externalMap;
                return this;
            }

            public Builder setOtaListener(OtaEventCallback otaListener) {
                this.otaListener = otaListener;
                return this;
            }

            /**
             * Reads the builder's fields once. Setter calls made afterwards on the same builder do
             * not change a config that is already built.
             */
            public SDKConfig build() {
                return new SDKConfig(this);
            }
        }
    }

    /**
     * 初始化SDK
     * 包括加载SO，OTA管理，日志管理等功能
     *
     * @param appContext  ApplicationContext
     * @param sdkConfig   SDKConfig配置类
     * @return 0 成功；-1 OTA初始化失败；-11 重复初始化；-12 缺少必要参数；-13 参数为空
     */

    public static int initSDK(final Context appContext,
                              final SDKConfig sdkConfig) {
        /**
         * 1. 参数验证
         */
        if (sdkConfig == null || sdkConfig.baseParamMap == null || appContext == null) {
            // A null config, base map or context is reported as -13 before any missing key is
            // checked, so -13 takes precedence over -12.
            return -13;
        } else if (!sdkConfig.baseParamMap.containsKey(PARAM_PID) || !sdkConfig.baseParamMap.containsKey(PARAM_DEVICE_ID)) {
            // Only the presence of the keys is checked here. A pid or device_id mapped to null
            // still passes and is read as null below.
            return -12;
        }

        /**
         * 2. 避免重复初始化
         */
        if (hasInit) {
            // Checked after validation, so a repeat call with bad arguments returns -13 or -12
            // rather than -11.
            return -11;
        }

        /**
         * 3. 保存context 、加载so
         */
        sAppContext = appContext.getApplicationContext();
        String pid = sdkConfig.baseParamMap.get(PARAM_PID);
        String deviceId = sdkConfig.baseParamMap.get(PARAM_DEVICE_ID);

        try {
            // A failure to load the native libraries is only printed. It neither stops
            // initialisation nor changes the return code.
            BDSSDKLoader.loadLibraries();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        BaseAecManager.getInstance().initSelect();

        BaseMicInputStream.setContext(appContext);

        //离线数据收集
        if (ConfigUtil.isEnableOfflineCollection()) {
            // Reads ConfigUtil's offline-collection flag as it stands at this moment.
            // setGlobalConfig changes that flag only when startWakeUp or startAsr run.
            AnalysisInterceptor.getInstance().externInit(appContext, pid);
        }
        // Applies log_level from the base map before the log file is opened and before OTA starts,
        // so their messages already use it.
        handleAsrParams(sdkConfig.baseParamMap);

        if (sdkConfig.baseParamMap.containsKey(PARAM_OPEN_SDK_LOG_FILE)) {
            try {
                // A value that is not valid JSON is printed and skipped, and initialisation
                // continues without a log file. A missing path reads as "" and is then rejected by
                // openSDKLogFile.
                JSONObject jsonData = new JSONObject(sdkConfig.baseParamMap.get(PARAM_OPEN_SDK_LOG_FILE));
                openSDKLogFile(jsonData.optString(PARAM_LOG_FOLDER_PATH), jsonData.optDouble(PARAM_LOG_FILE_SIZE), jsonData.optBoolean(PARAM_LOG_FILE_MODE));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 4. 初始化OTA
         **/
        // 4.1 准备参数
        // 校验参数是否存在
        if (sdkConfig.otaParamMap == null) {
            // Null OTA maps become empty maps stored back into the config. externalMap in
            // particular is the same instance later handed to ParamsManager and both upload
            // managers.
            sdkConfig.otaParamMap = new HashMap<>();
        }
        if (sdkConfig.otaAlgResMap == null) {
            sdkConfig.otaAlgResMap = new HashMap<>();
        }
        if (sdkConfig.externalMap == null) {
            sdkConfig.externalMap = new HashMap<>();
        }
        // 补齐必要的参数
        MapUtil.addToMapIfNotExist(sdkConfig.otaParamMap, PARAM_PID, pid);
        // Fills in pid for the OTA parameters and device_id for the external map, taking both
        // values from the validated base map.
        MapUtil.addToMapIfNotExist(sdkConfig.externalMap, PARAM_DEVICE_ID, deviceId);

        // 4.2 初始化OTA
        int otaRet = OtaEngine.getInstance()
                .initOta(appContext,
                        sdkConfig.otaParamMap,
                        sdkConfig.otaAlgResMap,
                        sdkConfig.externalMap,
                        sdkConfig.otaListener);

         //初始化OTA返回值判断
        if (otaRet < 0) {
            // Any negative OTA result becomes -1 and returns before configuration, uploads and
            // hasInit are set. The library load and log settings from the earlier steps stay in
            // effect.
            Log.d(TAG, "OtaEngine.getInstance().initOta ret" + otaRet);
            return -1;
        } else {
            Log.d(TAG, "initOta algResMap: " + sdkConfig.otaAlgResMap + ", otaRet: " + otaRet);
        }

        /**
         * 5. 初始化配置和调试
         */
        ParamsManager.getInstance().initConfigParams(appContext, sdkConfig.baseParamMap, sdkConfig.externalMap);
        //初始化AudioUpload
        AudioUploadManager.getInstance().init(appContext, sdkConfig.baseParamMap, sdkConfig.externalMap);
        // Both upload managers receive the same base and external maps as ParamsManager, and only
        // after OTA has been initialised.
        AsrUploadManager.getInstance().init(appContext, sdkConfig.baseParamMap, sdkConfig.externalMap);
        // for upload debug audio of json config
        if (ConfigUtil.isEnableDebugLogAudio()) {
            // Runs only when ConfigUtil's debug-audio flag is already on. It configures and
            // enables automatic switch requests and clears the dump directory. It starts the debug
            // upload only when the debug controller reports that one is needed.
            SwitchRequest.getInstance().config(sdkConfig.baseParamMap, sdkConfig.externalMap);
            SwitchRequest.getInstance().enableAutoRequest();
            DebugController.getInstance().clearDumpDir(true);
            if (DebugController.getInstance().isNeedDebug()) {
                DebugController.getInstance().startDebugUpload();
            }
        }

        /*
         * 6. 初始化成功
         */
        hasInit = true;
        return 0;
    }

    public static void initPlayer(JSONObject params) {
        // An empty JSONObject prints as "{}", so only a null object is rejected by this check. The
        // same holds for every toString() emptiness check in this class.
        if(null==params || TextUtils.isEmpty(params.toString())){
            LogUtil.e(TAG,"语音播放器配置必要参数为空!");
            return;
        }
        LogUtil.i(TAG,"initPlayer");
        // Does nothing until startAsr or registerASRListener has created the ASR manager. All
        // player commands travel through that same manager.
        if (mAsrManager != null) {
            mAsrManager.send("asr.player.start", params.toString(), null, 0, 0);
        }
    }

    public static void startWakeUp(Context context, JSONObject inputParam, IEventListener listener) {
        // A null context cannot show a toast, so the failure is logged instead.
        if (inputParam == null || TextUtils.isEmpty(inputParam.toString()) || context == null) {
            if (context != null) {
                Toast.makeText(context, "语音唤醒必要参数为空，启动唤醒失败！", Toast.LENGTH_LONG).show();
            } else {
                Log.e(TAG, "语音唤醒必要参数为空，启动唤醒失败！");
            }
            return;
        }
        sAppContext = context.getApplicationContext();
        Log.d(TAG, "startWakeup SDK VERSION_NAME: " + getSdkVersion() + ", SDK VERSION_NAME_QA: : " + getSdkVersionQA() + ", input param : " + inputParam.toString());

        // pid selects which stored wakeup parameters ParamsManager merges into the input; a
        // missing pid reads as 0. The merged object replaces inputParam for everything below.
        int pid = inputParam.optInt("pid", 0);
        inputParam = JsonUtil.mergeJsonObj(inputParam, ParamsManager.getInstance().getValidWakeupParams(pid));
        // The log level is applied after merging, so a log_level from the stored parameters counts
        // too. setLogLevel also writes the resolved level back into inputParam, which is then sent
        // with wp.start.
        setLogLevel(inputParam);
        setGlobalConfig(inputParam);

        long startTime = System.currentTimeMillis();

        // The manager is created once and reused. Each call registers the given listener on it,
        // and listeners from earlier calls are not removed here.
        if (mWpManager == null) {
            mWpManager = EventManagerFactory.create(context, "wp");
        }
        mWpManager.registerListener(listener);

        ConfigUtil.setFeedReflectMethod(inputParam.optString("feed_reflect_method"));
        LogUtil.d(TAG, "SpeechConstant.FEED_REFLECT_METHOD:" + ConfigUtil.getFeedReflectMethod());

        try {
            inputParam.put("wakeup_start_time", String.valueOf(startTime));
            if (!inputParam.has("sample")) {
                inputParam.put("sample", 16000);
            }
            // infile is always forced to "2" for wakeup, whatever the caller passed. The other
            // keys in this block are defaults, added only when absent.
            inputParam.put("infile", "2");
            if (!inputParam.has("oneshot_begin_frame")) {
                inputParam.put("oneshot_begin_frame", 8);
            }
            if (!inputParam.has("words")) {
                JSONArray words = new JSONArray();
                words.put(WP_WD);
                inputParam.put("words", words);
            }
            if (!inputParam.has("oneshot_end_frame")) {
                inputParam.put("oneshot_end_frame", 23);
            }
            if (!inputParam.has("sockettype")) {
                inputParam.put("sockettype", 0);
            }
            // Any outfile key, whatever its value, turns on accept-audio-data.
            if (inputParam.has("outfile")) {
                inputParam.put("accept-audio-data", true);
            }

            // start from the latest pkg received
            long startPkgIndex = BaseMicInputStream.getLimit() / 1024;
            // Starts from the newest mic data. getLimit() is divided by the 1024-byte package
            // size, so a limit of 51200 gives package 50.
            inputParam.put("startPkgIndex", startPkgIndex);
        } catch (JSONException e) {
            // A JSON failure stops the remaining defaults, but wp.start is still sent with
            // whatever was filled in so far.
            e.printStackTrace();
            LogUtil.printVoiceLog(TAG, e);
        }
        if (mWpManager != null) {
            LogUtil.i(TAG, "tracer send wp.start param : " + inputParam.toString());
            mWpManager.send("wp.start", inputParam.toString(), null, 0, 0);
            // The wakeup log level goes out as a separate command after wp.start. It is sent only
            // when log_level_wakeup is present.
            setWakeupLevel(inputParam);
        }
    }

    public static void getMicUsingInquiry(IEventListener listener) {
    }

    public static void getMicDetectInquiry(Context ctx, String callback_str) {

    }

    public static int startMicDetect(Context ctx, String callback_str) {
        return 0;
    }

    public static void stopMicDetect(Context ctx) {

    }

    public static void startMicChange(String mic_status, IEventListener listener) {
    }


    public static void removeMicChangeListener(IEventListener listener) {
    }

    public static void setSupportDCI(boolean flag) {
    }

    public static void setStatisticListener(IStatisticListener statisticListener) {
    }

    public static void loadKws(JSONObject kwsParams) {

        LogUtil.i(TAG, "loadKws: " + mAsrManager);
        if (mAsrManager != null) {
            // The whole parameter object is sent as the keyword-load payload. kwsParams must be
            // non-null once the ASR manager exists, because toString() is called on it here.
            LogUtil.i(TAG, "send asr.loadKws param: " + kwsParams.toString());
            mAsrManager.send("asr.kws.load", kwsParams.toString(), null, 0, 0);
        }
    }

    public static void unloadKws() {
        LogUtil.i(TAG, "unloadKws: " + mAsrManager);
        if (mAsrManager != null) {
            mAsrManager.send("asr.kws.unload", null, null, 0, 0);
        }
    }

    public static String getWakeupWords(String loadWord) {
        return null;
    }

    /**
     * Builds the full recognition request. It validates input, merges stored ASR parameters for
     * the pid, applies global and audio-processing switches, fills defaults, and converts times to
     * engine units. It then picks the mic start package, loads keywords when a decoder is set, and
     * sends asr.start. Most defaults are added only when absent, but infile, is_oneshot,
     * startPkgIndex and decoder-server-dep.pam are always overwritten.
     */
    public static void startAsr(Context context, JSONObject inputParam, IEventListener listener) {
        if (inputParam == null || TextUtils.isEmpty(inputParam.toString()) || context == null) {
            if (context != null) {
                Toast.makeText(context, "语音识别必要参数为空，启动识别失败！", Toast.LENGTH_LONG).show();
            } else {
                Log.e(TAG, "语音识别必要参数为空，启动识别失败！");
            }
            return;
        }
        sAppContext = context.getApplicationContext();

        Log.d(TAG, "startAsr SDK VERSION_NAME: " + getSdkVersion() + ", SDK VERSION_NAME_QA: : " + getSdkVersionQA() + ", input params: " + inputParam.toString());
        int pid = inputParam.optInt("pid", 0);
        // From here on every check sees the stored ASR parameters merged with the caller's.
        inputParam = JsonUtil.mergeJsonObj(inputParam, ParamsManager.getInstance().getValidAsrParams(pid));
        Log.d(TAG, "merged param: " + inputParam.toString());

        setLogLevel(inputParam);
        setGlobalConfig(inputParam);

        if (mAsrManager == null) {
            mAsrManager = EventManagerFactory.create(context, "asr");
        }
        mAsrManager.registerListener(listener);

        // add for mic config by params
        boolean enableHpf = inputParam.optBoolean("mic.enable-hpf", false);
        // The HPF and AGC flags are set on every call, so a call that omits them turns both off.
        // Their init runs only when enabled.
        HPFManager.getInstance().setEnableHpf(enableHpf);
        if (enableHpf) {
            HPFManager.getInstance().init();
        }

        boolean enableAgc = inputParam.optBoolean("mic.enable-agc", false);
        ProcessAudioManager.getInstance().setEnableAgc(enableAgc);
        LogUtil.e(TAG, "agcEnable " + enableAgc);
        if (enableAgc) {
            ProcessAudioManager.getInstance().init();
        }

        String dcsAuth = inputParam.optString("dcs_data", "");
        // The shared request data is cleared before parsing, so a dcs_data that yields null leaves
        // no data from an earlier session. An empty or missing dcs_data skips this block and
        // leaves the earlier data in place.
        if (!TextUtils.isEmpty(dcsAuth)) {
            BDSHttpRequestMaker.totalData = null;
            byte[] totalData = BDSHttpRequestMaker.getAllData(dcsAuth);
            if (totalData != null) {
                BDSHttpRequestMaker.totalData = totalData;
            }
        }

        ConfigUtil.setFeedReflectMethod(inputParam.optString("feed_reflect_method"));
        LogUtil.d(TAG, "SpeechConstant.FEED_REFLECT_METHOD:" + ConfigUtil.getFeedReflectMethod());

        try {
            // A caller-supplied asr_start_time is kept. startWakeUp, by contrast, always stamps
            // wakeup_start_time.
            if (!inputParam.has("asr_start_time")) {
                long startTime = System.currentTimeMillis();
                inputParam.put("asr_start_time", String.valueOf(startTime));
            }

            // enable-early-return defaults to true only together with the default vad of 2. When
            // the caller sets vad, early return is left as given.
            if (!inputParam.has("vad")) {
                inputParam.put("vad", 2);
                if (!inputParam.has("enable-early-return")) {
                    inputParam.put("enable-early-return", true);
                }
            }
            if (!inputParam.has("nlu")) {
                inputParam.put("nlu", "enable");
            }
            if (!inputParam.has("auth")) {
                inputParam.put("auth", false);
            }
            inputParam.put("infile", "1");

            if (!inputParam.has("dumi_client_id")) {
                inputParam.put("dumi_client_id", "dumiclientid");
            }
            // Always rebuilt from the live mic channel count with is_model_aec fixed at 1,
            // replacing any caller value for the same key.
            Map<String, Object> pam = new HashMap<String, Object>();
            int availableChannelNum = BaseMicInputStream.getChannelNum();

            pam.put("available_mic", availableChannelNum);
            pam.put("is_model_aec", 1);
            JSONObject dcsData = new JSONObject(pam);
            inputParam.put("decoder-server-dep.pam", dcsData);

            if (!inputParam.has("enable_combined.tts")) {
                inputParam.put("enable_combined.tts", true);
            }
            if (!inputParam.has("enable_config.tts")) {
                // The default TTS config is sent as a JSON string, not as a nested object.
                JSONObject ttsConfig = new JSONObject();
                try {
                    ttsConfig.put("ctp", 10);
                    ttsConfig.put("lan", "zh");
                    ttsConfig.put("aue", 4);
                    ttsConfig.put("rate", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.printVoiceLog(TAG, e);
                }
                inputParam.put("enable_config.tts", ttsConfig.toString());
            }

            if (inputParam.has("outfile")) {
                inputParam.put("accept-audio-data", true);
            }
            // Divides the caller's head silence by ten, so 600 becomes 60. Zero or a negative
            // value removes the key entirely.
            if (inputParam.has("vad.head-sil-duration")) {
                int vadHeadSilence = inputParam.optInt("vad.head-sil-duration", 0);
                if(vadHeadSilence>0){
                    inputParam.put("vad.head-sil-duration", vadHeadSilence/10);
                }else{
                    inputParam.remove("vad.head-sil-duration");
                }
            }

            // Reset on each call so the decoder mode of an earlier grammar session does not carry
            // over.
            sDecoder = 0;

            // A grammar implies decoder 1 unless the caller set decoder explicitly. It also points
            // the base model at the easr model file in the app's native library directory, unless
            // a path was given.
            if (inputParam.has("grammar")) {
                sDecoder = 1;

                if (!inputParam.has("asr-base-file-path")) {
                    inputParam.put("asr-base-file-path",
                            context.getApplicationInfo().nativeLibraryDir + "/libbd_model_easr_dat.so");
                }
                if (!inputParam.has("decoder")) {
                    inputParam.put("decoder", sDecoder);
                }
            }

            // Runs for both an explicit decoder and one derived from a grammar. A value that
            // cannot be read as a number becomes 0, which skips keyword loading later.
            if (inputParam.has("decoder")) {
                sDecoder = inputParam.optInt("decoder");
                LogUtil.i(TAG, "ParamsManager update decoder:" + sDecoder);
                if (!inputParam.has("asr-base-file-path")) {
                    inputParam.put("asr-base-file-path",
                            context.getApplicationInfo().nativeLibraryDir + "/libbd_model_easr_dat.so");
                }
            }

            //-------------------like wakeup from lastest start------------------

            long wakeupTime = inputParam.optLong("wakeupTime", -1);
            // wakeupTime is a package index from a preceding wakeup. A value above zero selects
            // oneshot mode with backtracking; -1, the default, or zero takes the plain branch.
            Log.i(TAG, "wakeupTime=" + wakeupTime);

            long BACKTRACK_TIME_INTERVAL = inputParam.optInt("wakeupbacktime_interval", 2240);
            LogUtil.i(TAG, "ParamsManager update wakeupbacktime_interval:" + BACKTRACK_TIME_INTERVAL);

            long startPkgIndex;
            if (wakeupTime > 0) {
                // Converts the backtrack interval to packages and caps the count at wakeupTime, so
                // startPkgIndex never goes below zero. The default 2240 gives 2240*32/1024 = 70
                // packages: wakeupTime 100 starts at 30, while wakeupTime 50 caps to 50 and starts
                // at 0.
                long realBacktrackPackageNum = BACKTRACK_TIME_INTERVAL * 32 / 1024;
                // make sure that is not a negative start index.
                realBacktrackPackageNum = Math.min(wakeupTime, realBacktrackPackageNum);
                // every package(1024byte) has 32ms data
                startPkgIndex = wakeupTime - realBacktrackPackageNum;
                boolean hasTTS = inputParam.optBoolean("wakeup_have_answer_tts", true);
                // Frame length in tens of milliseconds: 70 packages give 70*32/10 = 224, and 50
                // give 160. backtrack_time keeps this value. The decoder value is reduced by 16
                // when the wakeup has no answer TTS, so 224 becomes 208.
                long frameLenToDecoder = (realBacktrackPackageNum * 32) / 10;
                long backFrameTtsCatchDuration = 16;
                long backTrackTime = frameLenToDecoder;

                if (!hasTTS) {
                    frameLenToDecoder = frameLenToDecoder - backFrameTtsCatchDuration;
                }

                Log.i(TAG, "realBacktrackPackageNum=" + realBacktrackPackageNum + ", frameLenToDecoder: " + frameLenToDecoder);
                // The wake word reported here is always the default constant, not the words the
                // caller used for startWakeUp.
                inputParam.put("wakeup_words", WP_WD);
                inputParam.put("wakeup_status", 1);
                inputParam.put("backtrack_time", backTrackTime);
                inputParam.put("backtrack_time_to_decoder", frameLenToDecoder);
                inputParam.put("is_oneshot", 2);
            } else {
                // Without a wakeup the request is not oneshot and starts from the newest mic
                // package, computed the same way as in startWakeUp.
                inputParam.put("is_oneshot", -1);
                startPkgIndex = BaseMicInputStream.getLimit() / 1024;
            }

            inputParam.put("startPkgIndex", startPkgIndex);
            //-------------------like wakeup to lastest end------------------

            int minSpeech = inputParam.optInt("vad.min-speech-duration", 40);
            // Read with defaults of 40, 70 and 69 and written back, so the engine always receives
            // all three VAD values.
            int maxSil = inputParam.optInt("vad.max-wait-duration", 70);
            int cutBack = inputParam.optInt("vad.end-back-frame", 69);

            inputParam.put("vad.min-speech-duration", minSpeech);
            inputParam.put("vad.max-wait-duration", maxSil);
            inputParam.put("vad.end-back-frame", cutBack);

            if (inputParam.has("vad.endpoint-timeout")) {
                // A positive endpoint timeout overrides both values in tens of milliseconds: 800
                // gives max-wait 81 and end-back 80. Zero or a negative value leaves them as set
                // above. getInt throws for a non-numeric value, which ends this block through the
                // catch.
                int endpointTimeout = inputParam.getInt("vad.endpoint-timeout");
                if (endpointTimeout > 0) {
                    inputParam.put("vad.max-wait-duration", endpointTimeout / 10 + 1);
                    inputParam.put("vad.end-back-frame", endpointTimeout / 10);
                }
            }

            // For a server URL containing "dcs", head silence defaults to 600. This runs after the
            // divide-by-ten step above, so this default is sent as 600.
            if (inputParam.has("decoder-server.url")) {
                String asrUrl = inputParam.getString("decoder-server.url");

                if (!TextUtils.isEmpty(asrUrl) && asrUrl.contains("dcs")) {
                    if (!inputParam.has("vad.head-sil-duration")) {
                        inputParam.put("vad.head-sil-duration", 600);
                    }
                }
            }

        } catch (JSONException e) {
            // A JSON failure ends the defaults early, yet the request is still sent below with
            // whatever was filled in.
            e.printStackTrace();
            LogUtil.printVoiceLog(TAG, e);
        }

        //在asr start之前，先请求一下静默上传连接
        AudioUploadManager.getInstance().requestSwitch();

        if (mAsrManager != null) {
            LogUtil.i(TAG, "send asr.start param: " +  inputParam.toString());
            // With a non-zero decoder the whole request is also sent as the keyword load, ahead of
            // asr.start on the same manager.
            if (sDecoder != 0) {
                loadKws(inputParam);
            }
            mAsrManager.send("asr.start", inputParam.toString(), null, 0, 0);
        }
    }

    public static void resumeASR(JSONObject argParams) {
        Log.i(TAG, "resumeASR " + mAsrManager);
        if (mAsrManager != null) {
            JSONObject resumeParams = null;
            if (argParams == null) {
                resumeParams = new JSONObject();
            } else {
                resumeParams = argParams;
            }

            // start from the latest pkg received
            long startPkgIndex = BaseMicInputStream.getLimit() / 1024;
            // Resume always restarts from the newest mic package and overwrites any startPkgIndex
            // the caller passed. A non-null argParams is modified in place.
            JsonUtil.safePut(resumeParams, "startPkgIndex", startPkgIndex);
            mAsrManager.send("asr.resume", resumeParams.toString(), null, 0, 0);
        }
    }

    public static void pauseASR(JSONObject argParams) {
        LogUtil.i(TAG, "pauseASR");
        if (mAsrManager != null) {
            JSONObject pauseParams = null;
            if (argParams == null) {
                pauseParams = new JSONObject();
            } else {
                pauseParams = argParams;
            }
            mAsrManager.send("asr.pause", pauseParams.toString(), null, 0, 0);
        }
    }

    /**
     * One timestamp is both logged under the ASR timing tag and sent as asr_stop_time.
     */
    public static void stopASR() {
        LogUtil.i(TAG, "stopASR");

        long stopTime = System.currentTimeMillis();
        LogUtil.v(CommonParam.TAG_TIME_TYPE_ASR, "time=" + stopTime + ", stop");
        Map<String, String> params = new HashMap<String, String>();
        params.put("asr_stop_time", String.valueOf(stopTime));

        if (mAsrManager != null) {
            mAsrManager.send("asr.stop", new JSONObject(params).toString(), null, 0, 0);
        }
    }

    /**
     * Adds no stop time, unlike stopASR(). A null argument sends a null payload.
     */
    public static void stopASR(JSONObject argParam) {
        if (mAsrManager != null) {
            mAsrManager.send("asr.stop", argParam != null ? argParam.toString() : null, null, 0, 0);
        }
    }

    public static void exitASR(JSONObject argParam) {
        if (mAsrManager != null) {
            mAsrManager.send("asr.cancel", argParam != null ? argParam.toString() : null, null, 0, 0);
        }
    }

    /**
     * Both asrConfig overloads and asrUpload send asr.config. This overload only logs invalid
     * input and shows no toast.
     */
    public static void asrConfig(JSONObject inputParam) {
        if (inputParam == null || TextUtils.isEmpty(inputParam.toString())) {
            LogUtil.e(TAG, "语音识别配置必要参数为空!");
            return;
        }
        LogUtil.i(TAG, "asrConfig params : " + inputParam);

        if (mAsrManager != null) {
            mAsrManager.send("asr.config", inputParam.toString(), null, 0, 0);
        }
    }

    public static void asrConfig(Context context, JSONObject inputParam) {
        if (inputParam == null || TextUtils.isEmpty(inputParam.toString()) || context == null) {
            if (context != null) {
                Toast.makeText(context, "语音识别配置必要参数为空!", Toast.LENGTH_LONG).show();
            } else {
                LogUtil.e(TAG, "语音识别配置必要参数为空!");
            }
            return;
        }
        LogUtil.i(TAG, "asrConfig params : " + inputParam);

        if (mAsrManager != null) {
            mAsrManager.send("asr.config", inputParam.toString(), null, 0, 0);
        }
    }

    public static void exitASR() {
        LogUtil.i(TAG, "exitASR");
        if (mAsrManager != null) {
            mAsrManager.send("asr.cancel", null, null, 0, 0);
        }
    }

    public static void exitMultiAsr() {
    }

    public static void setHttpConnectTimeout(int time) {
        BDSHttpRequestMaker.setConnectTimeout(time);
    }

    public static void setHttpReadTimeout(int time) {
        BDSHttpRequestMaker.setTimeoutDuration(time);
    }

    /**
     * audioData travels as the binary payload of the send, while params goes as the JSON string.
     */
    public static void writeAudioInfo(byte[] audioData, JSONObject params) {
        if (params == null || TextUtils.isEmpty(params.toString())) {
            LogUtil.e(TAG, "语音播放器配置必要参数为空!");
            return;
        }
        LogUtil.i(TAG, "writeAudioInfo " + params.toString());
        if (mAsrManager != null) {
            mAsrManager.send("asr.player.data", params.toString(), audioData, 0, 0);
        }
    }

    public static void pausePlayer(JSONObject params) {
        if (params == null || TextUtils.isEmpty(params.toString())) {
            LogUtil.e(TAG, "语音播放器配置必要参数为空!");
            return;
        }
        LogUtil.i(TAG, "pausePlayer");
        if (mAsrManager != null) {
            mAsrManager.send("asr.player.pause", params.toString(), null, 0, 0);
        }
    }

    public static void resumePlayer(JSONObject params) {
        if (params == null || TextUtils.isEmpty(params.toString())) {
            LogUtil.e(TAG, "语音播放器配置必要参数为空!");
            return;
        }
        LogUtil.i(TAG, "resumePlayer");
        if (mAsrManager != null) {
            mAsrManager.send("asr.player.resume", params.toString(), null, 0, 0);
        }
    }

    public static void stopPlayer(JSONObject params) {
        if (params == null || TextUtils.isEmpty(params.toString())) {
            LogUtil.e(TAG, "语音播放器配置必要参数为空!");
            return;
        }
        LogUtil.i(TAG, "stopPlayer");
        if (mAsrManager != null) {
            mAsrManager.send("asr.player.stop", params.toString(), null, 0, 0);
        }
    }

    /**
     * The long-connection methods below forward directly to DcsLongConnectionService's static
     * methods and keep no state in this class.
     */
    public static void addLcMessageListener(LcMessageListener listener) {
        DcsLongConnectionService.addConnMessageListener(listener);
    }

    public static void startLcService(Context context, LcMessageListener listener) {
        DcsLongConnectionService.startLcService(context, listener);
    }

    public static void startLcService(Context context, LcMessageListener listener, String debug) {
        DcsLongConnectionService.startLcService(context, listener, debug);
    }

    public static void lcConnect(String debug) {
        DcsLongConnectionService.connect(debug);
    }

    public static void disLcConnect(String debug) {
        DcsLongConnectionService.disConnect(debug);
    }

    public static int getLcConnectStatus() {
        return DcsLongConnectionService.getConnectStatus();
    }

    public static void onLcDestroy() {
        DcsLongConnectionService.onDestroy();
    }

    public static int isLcConnected() {
        return DcsLongConnectionService.isConnected();
    }

    public static int isDisLcConnected() {
        return DcsLongConnectionService.isDisConnected();
    }

    /**
     * Unlike startWakeUp and startAsr, this neither merges stored parameters, applies global
     * config nor updates sAppContext. infile is forced to "3" and sockettype defaults to 0.
     */
    public static void startMic(Context context, JSONObject micParams, IEventListener listener) {
        LogUtil.i(TAG, "startMic");
        if (micParams == null || TextUtils.isEmpty(micParams.toString()) || context == null) {
            if (context != null) {
                Toast.makeText(context, "语音mic预热必要参数为空，启动mic失败！", Toast.LENGTH_LONG).show();
            } else {
                Log.e(TAG, "语音mic预热必要参数为空，启动mic失败！");
            }
            return;
        }
        setLogLevel(micParams);
        Log.d(TAG, "startMic SDK VERSION_NAME: " + getSdkVersion() + ", SDK VERSION_NAME_QA: : " + getSdkVersionQA() + ", input param : " + micParams.toString());

        if (mMicManager == null) {
            mMicManager = EventManagerFactory.create(context, "mic");
        }
        mMicManager.registerListener(listener);

        try {
            micParams.put("infile", "3");
            if (!micParams.has("sockettype")) {
                micParams.put("sockettype", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mMicManager != null) {
            LogUtil.i(TAG, "send mic.start param : " + micParams.toString());
            mMicManager.send("mic.start", micParams.toString(), null, 0, 0);
        }
    }

    /**
     * Fills in name, pid (as the string "400") and url only when absent, then sends uploader.start
     * on the slot manager.
     */
    public static void startUpload(Context context, JSONObject uploadParams, IEventListener listener) {
        if (uploadParams == null || TextUtils.isEmpty(uploadParams.toString()) || context == null) {
            if (context != null) {
                Toast.makeText(context, "语音通讯录上传必要参数为空，启动失败！", Toast.LENGTH_LONG).show();
            } else {
                LogUtil.e(TAG, "语音通讯录上传必要参数为空，启动失败！");
            }
            return;
        }
        LogUtil.i(TAG, "startWakeUp params : " + uploadParams.toString());

        if (mSlotManager == null) {
            mSlotManager = EventManagerFactory.create(context, "slot");
        }
        mSlotManager.registerListener(listener);

        try {
            if (!uploadParams.has("name")) {
                uploadParams.put("name", "contacts");
            }
            if (!uploadParams.has("pid")) {
                uploadParams.put("pid", "400");
            }
            if (!uploadParams.has("url")) {
                uploadParams.put("url", "https://upl.example/words/add");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mSlotManager != null) {
            LogUtil.i(TAG, "send uploader.start param : " + uploadParams.toString());
            mSlotManager.send("uploader.start", uploadParams.toString(), null, 0, 0);
        }
    }

    /**
     * Stamps wakeup_stop_time like stopASR does. The wakeup manager itself is kept for reuse.
     */
    public static void exitWakeup() {
        LogUtil.i(TAG, "exitWakeup");

        long stopTime = System.currentTimeMillis();
        LogUtil.v(CommonParam.TAG_TIME_TYPE_WP, "time=" + stopTime + ", stop");
        Map<String, String> params = new HashMap<String, String>();
        params.put("wakeup_stop_time", String.valueOf(stopTime));

        if (mWpManager != null) {
            mWpManager.send("wp.stop", new JSONObject(params).toString(), null, 0, 0);
        }
    }

    public static void exitUpload() {
        LogUtil.i(TAG, "exitUpload");
        if (mSlotManager != null) {
            mSlotManager.send("uploader.cancel", null, null, 0, 0);
        }
    }

    public static void closeMic() {
        LogUtil.i(TAG, "closeMic");

        if (mMicManager != null) {
            mMicManager.send("mic.stop", null, null, 0, 0);
        }
    }

    public static void asrUpload(Context context, JSONObject uploadParams) {
        if (uploadParams == null || TextUtils.isEmpty(uploadParams.toString()) || context == null) {
            if (context != null) {
                Toast.makeText(context, "语音识别上传必要参数为空!", Toast.LENGTH_LONG).show();
            } else {
                LogUtil.e(TAG, "语音识别上传必要参数为空!");
            }
            return;
        }
        LogUtil.i(TAG, "asrUpload params : " + uploadParams.toString());
        if (mAsrManager != null) {
            mAsrManager.send("asr.config", uploadParams.toString(), null, 0, 0);
        }
    }

    public static void unregisterSlotListener(IEventListener listener) {
        if (mSlotManager != null && listener != null) {
            mSlotManager.unregisterListener(listener);
        }
    }


    /**
     * A null listener returns before any manager is created. registerASRListener and
     * registerWpListener follow the same rule.
     */
    public static void registerSlotListener(Context context, IEventListener listener) {
        if (listener == null) {
            return;
        }
        if (mSlotManager == null) {
            mSlotManager = EventManagerFactory.create(context, "slot");
        }
        mSlotManager.registerListener(listener);
    }


    public static void unregisterASRListener(IEventListener listener) {

        if (mAsrManager != null && listener != null) {
            mAsrManager.unregisterListener(listener);
        }

    }

    /**
     * Returns null before startAsr or registerASRListener has run, and again after release().
     */
    public static EventManager getAsrEventManager() {

        return mAsrManager;
    }

    public static void registerASRListener(Context context, IEventListener listener) {
        if (listener == null) {
            return;
        }
        if (mAsrManager == null) {
            mAsrManager = EventManagerFactory.create(context, "asr");
        }
        mAsrManager.registerListener(listener);
    }

    public static void unregisterWpListener(IEventListener listener) {
        if (mWpManager != null && listener != null) {
            mWpManager.unregisterListener(listener);
        }
    }

    /**
     * Drops the ASR, wakeup and slot managers so the next start or register call creates new ones.
     * The mic manager is kept, and no stop or cancel is sent first.
     */
    public static void release() {
        mAsrManager = null;
        mWpManager = null;
        mSlotManager = null;
        HPFManager.getInstance().free();
    }


    public static void registerWpListener(Context context, IEventListener listener) {

        if (listener == null) {
            return;
        }

        if (mWpManager == null) {
            mWpManager = EventManagerFactory.create(context, "wp");
        }

        mWpManager.registerListener(listener);
    }


    /**
     * Casts the ASR manager to EventManagerAsr, the type the factory is expected to return for
     * "asr".
     */
    public static void removeAsrListener() {
        if (mAsrManager != null) {
            ((EventManagerAsr)mAsrManager).removeAsrAllListener();
        }
    }

    public static String getAlgResVersion() {
        LogUtil.d(TAG, "getOtaAlgResVersion using alg res version");
        return OtaEngine.getInstance().getAllAlgVersion();
    }

    public static String getAlgResVersion(Map<String, String> algResPathMap) {
        LogUtil.d(TAG, "getOtaAlgResVersion from algResPathMap");
        return OtaEngine.getInstance().getAllAlgVersion(algResPathMap);
    }

    /**
     * Rejects a null or empty directory and any size of zero or below. Otherwise LogUtil opens the
     * file with the given size and mode flag.
     */
    public static void openSDKLogFile(String logFileDir, double size, boolean override) {
        LogUtil.d(TAG, "openSDKLogFile, path: " + logFileDir + ", fileSize: " + size + ", append: " + override);
        if (logFileDir == null || logFileDir.isEmpty() || size <= 0) {
            LogUtil.d(TAG, "invalid input");
            return;
        }
        LogUtil.openLogFile(logFileDir, size, override);
    }

    public static void removeSDKLogFile() {
        LogUtil.d(TAG, "removeSDKLogFile");
        LogUtil.removeLogFile();
    }

    public static String getSDKLogFileName() {
        LogUtil.d(TAG, "getSDKLogFileName");
        return LogUtil.getLogFileName();
    }

    public static long getSDKLogFileSize() {
        LogUtil.d(TAG, "getSDKLogFileSize");
        return LogUtil.getLogFileSize();
    }

    public static void closeSDKLogFile() {
        LogUtil.d(TAG, "closeSDKLogFile");
        LogUtil.closeLogFile();
    }

    /**
     * init turbonet
     */
    public static void initTurbonetEngine(Context ctx) {
        LogUtil.d(TAG, "initTurbonetEngine");
        QuicEngine.getInstance().init(ctx);
    }

    /**
     * set turbonet
     */
    public static void setTurbonetEngine(Object obj) {
        // The same engine object is handed to both QuicEngine and OtaEngine, so both use one
        // network engine.
        Log.d(TAG, "setTurbonetEngine engine: " + obj);
        QuicEngine.getInstance().setTurbonetEngine(obj);
        OtaEngine.getInstance().setTurbonetEngine(obj);
    }

    /**
     * get turbonet
     */
    public static Object getTurbonetEngine() {
        LogUtil.d(TAG, "getTurbonetEngine");
        return QuicEngine.getInstance().getTurbonetEngine();
    }

    /**
     * get turbonet params
     */
    public static HashMap getTurbonetParams() {
        LogUtil.d(TAG, "getTurbonetParams");
        return QuicEngine.getTurbonetParams();
    }

    /**
     * set cuid
     */
    public static void setTurbonetCuid(String cuid) {
        LogUtil.d(TAG, "setTurbonetCuid");
        QuicEngine.getInstance().setCuid(cuid);
    }

    /**
     * set otaExternal
     */
    public static void setOtaExternal(String name, String value) {
        LogUtil.d(TAG, "setOtaExternal");
        OtaEngine.getInstance().setExternal(name, value);
    }

    public static void setEnableTurboNet(boolean flag) {
    }

    /**
     * set  library path
     */
    public static void setTurboNetLibraryName(String name) {
        LogUtil.i(TAG, "setTurboNetLibraryName: " + name);
        QuicEngine.getInstance().setLibraryPath(name);
    }

    /**
     * Writes QuicEngine's static flag directly, with no logging or validation.
     */
    public static void useExternalTurbonetEngine(boolean flag) {
        QuicEngine.USE_EXTERNAL_ENGINE = flag;
    }

    /**
     * Opens the file as a stream through StreamUtil. Both Sync overloads end in the same
     * concurrent post path.
     */
    public static void startEventStreamPostSync(Context context, HashMap params, String postFilePath, IEventListener listener) {
        InputStream inputStream = StreamUtil.getInputStream(postFilePath);
        startEventStreamPostConcurrent(context, params, inputStream, listener);
    }

    public static void startEventStreamPostSync(Context context, HashMap params, InputStream inputStream, IEventListener listener) {
        startEventStreamPostConcurrent(context, params, inputStream, listener);
    }

    /**
     * Checks context and listener, then fills default client and pam entries and settles the log
     * level, writing any default back into params. It finally hands the map and stream to
     * DcsPostEventManager. A null params becomes a new map, so the caller's null is never written
     * to.
     */
    private static void startEventStreamPostConcurrent(Context context, HashMap params, InputStream inputStream, IEventListener listener) {
        if (context == null || listener == null) {
            LogUtil.e(TAG, "context or listener is null, EventPost failed");
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }
        if (!params.containsKey("dumi_client_id")) {
            params.put("dumi_client_id", "dumiclientid");
        }
        if (!params.containsKey("dcs_data_pam")) {
            params.put("dcs_data_pam", "pam");
        }

        // Without an explicit level it picks VERBOSE (2) or DEBUG (3) from the BDSPEECH log
        // property, else 10. It then stores the choice into params.
        if (!params.containsKey(PARAM_LOG_LEVEL)) {
            int logLevel = 10;
            if (Log.isLoggable("BDSPEECH", Log.VERBOSE)) {
                logLevel = Log.VERBOSE;
            } else if (Log.isLoggable("BDSPEECH", Log.DEBUG)) {
                logLevel = Log.DEBUG;
            }

            params.put(PARAM_LOG_LEVEL, logLevel);
            LogUtil.setLogLevel(logLevel);
        } else {
            int logLevel = 10;
            try{
                // A stored level that is not an Integer, such as the string "3", fails the cast.
                // The exception is printed and level 10 is used.
                logLevel = (Integer) params.get(PARAM_LOG_LEVEL);
            }catch (Exception e){
                e.printStackTrace();
            }
            LogUtil.setLogLevel(logLevel);
        }

        // The JSON copy is only for logging; the raw map is what DcsPostEventManager receives.
        JSONObject json = new JSONObject(params);
        LogUtil.i(TAG, "startEventStreamPostConcurrent paramsJson=" + json.toString());

        DcsPostEventManager.getInstance().startPostEvent(context, params, inputStream, listener);
    }

    /**
     * 取消所有拉取数据流的请求
     */
    public static void cancelEventPost() {
        DcsPostEventManager.getInstance().cancelEventPost();
    }

    public static void destroyEventPost() {
        DcsPostEventManager.getInstance().destroyPostEvent();
    }

    public static void setPreConnectHost(String preConnectHost) {
        // A null or empty host is ignored, leaving any previous pre-connect host in place.
        if (!TextUtils.isEmpty(preConnectHost)) {
            QuicEngine.setPreConnectHost(preConnectHost);
        }
    }

    public static void setOfflineSoPath(String offlineSoPath) {
        BDSSDKLoader.setSoCustomPath(offlineSoPath);
    }

    public static void mkDir() {

        Util.mkDir();
    }

    /**
     * Stores the given map, not a copy, in a static field of BDSHttpRequestMaker;
     * setPostEventHeader does the same for event posts.
     */
    public static void setAsrHeader(Map<String, String> headers) {
        BDSHttpRequestMaker.asrHeaders = headers;
    }

    public static void setPostEventHeader(Map<String, String> headers) {
        BDSHttpRequestMaker.postEventHeaders = headers;
    }

    /**
     * 获取当前SPEECH-SDK版本号
     */
    public static String getSdkVersion() {
        return "4.8.3.288";
    }
    /**
     * 获取当前SPEECH-SDK详细版本号，包含子版本号
     */
    public static String getSdkVersionQA() {
        return "4.8.3.288_3";
    }
    /**
     * Negative levels become 0. When no wakeup manager exists nothing is sent and the level is not
     * kept, so this must run after the manager is created.
     */
    public static void setWakeupLogLevel(int level) {
        LogUtil.i(TAG, "tracerseWakeuptLogLevel : " + level);
        if (level < 0) {
            level = 0;
        }

        Map<String, Object> params = null;
        if (mWpManager != null) {
            params = new HashMap<String, Object>();
            params.put("kwd.loglevel", level);
            mWpManager.send("wak.kwd_log_level", new JSONObject(params).toString(), null, 0, 0);
        }
    }

    /**
     * Clamps the volume to 0..3, so 5 sends 3 and -1 sends 0. Like the log level, it is dropped
     * when no wakeup manager exists.
     */
    public static void setWakeupVolume(int vol) {
        LogUtil.i(TAG, "seWakeuptVolume : " + vol);
        if (vol < 0) {
            vol = 0;
        } else if (vol > 3) {
            vol = 3;
        }

        Map<String, Object> params = null;
        if (mWpManager != null) {
            params = new HashMap<String, Object>();
            params.put("kwd.volume", vol);
            mWpManager.send("wak.kwd_volume", new JSONObject(params).toString(), null, 0, 0);
        }
    }

    public static int getMicChannelNum() {
        return BaseMicInputStream.getChannelNum();
    }

    /**
     * Acts only when log_level_wakeup is present; a present but non-numeric value reads as 0.
     */
    private static void setWakeupLevel(JSONObject json) {
        if (json.has("log_level_wakeup")) {
            int level = json.optInt("log_level_wakeup", 0);
            LogUtil.i(TAG, "ParamsManager update log_level_wakeup:" + level);

            setWakeupLogLevel(level);
        }
    }

    /**
     * 设置日志等级
     */
    private static int setLogLevel(JSONObject params) {
        // 10 marks that no level was given, so an explicit 10 is treated the same as a missing
        // key.
        int level = params.optInt(PARAM_LOG_LEVEL, 10);
        LogUtil.i(TAG, "ParamsManager update loglevel:" + level);

        // no level given: derive it from the system log properties
        if (level == 10) {
            if (Log.isLoggable("BDSPEECH", Log.VERBOSE)) {
                level = Log.VERBOSE;
            } else if (Log.isLoggable("BDSPEECH", Log.DEBUG) || Utility.checkDirExists("/sdcard/baidu/audio-rd/bd_log")) {
                level = Log.DEBUG;
            }

            try {
                params.put(PARAM_LOG_LEVEL, level);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.printVoiceLog(TAG, e);
            }
        }

        // set the loglevel in code
        LogUtil.setLogLevel(level);
        //设置OTA日志等级
        OtaEngine.getInstance().setLogLevel(level);
        LogUtil.d(TAG, "current LogLevel is:" +  LogUtil.getLogLevel());
        // Runs on every call but acts only at DEBUG or a lower level.
        debugFunction(level);
        return level;
    }

    private static void handleAsrParams(Map<String, String> asrParamMap) {
        // A null or empty map is ignored. A missing or non-numeric log_level makes parseInt throw,
        // which is logged and leaves the current level unchanged.
        if (asrParamMap != null && asrParamMap.size() != 0) {
            String asrLogLevel = getValueFromMap(asrParamMap, PARAM_LOG_LEVEL);
            try {
                int logLevel = Integer.parseInt(asrLogLevel);
                LogUtil.setLogLevel(logLevel);
                Log.d(TAG, "handleAsrParams getLogLevel: " + LogUtil.getLogLevel());
            } catch(Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns null for a null or empty map or an absent key. Otherwise it returns the mapped
     * value, which may itself be null.
     */
    private static <T> T getValueFromMap(Map<String, T> paramMap, String key) {
        if (paramMap == null || paramMap.size() == 0 || !paramMap.containsKey(key)) {
            return null;
        }
        return paramMap.get(key);
    }

    /**
     * Each switch changes only for the exact strings "1" and "0"; any other value, or a missing
     * key, leaves ConfigUtil's previous state. The AEC log level and stereo setting at the end
     * have no such guard and reset to -1 whenever their keys are absent.
     */
    private static void setGlobalConfig(JSONObject paramsJson) {
        // aec 配置
        if (paramsJson.has("enable_aec")) {
            String enableAec = paramsJson.optString("enable_aec", "");
            if (!enableAec.isEmpty()) {
                LogUtil.i(TAG, "ParamsManager update enable_aec:" + enableAec);
                if (enableAec.equals("1")) {
                    // 启动AEC
                    ConfigUtil.setEnableAEC(true);
                } else if(enableAec.equals("0")) {
                    // 禁用AEC
                    ConfigUtil.setEnableAEC(false);
                }
            }
        }
        // 上传音频配置
        if (paramsJson.has("enable_upload_audio_check")) {
            String enableUpload = paramsJson.optString("enable_upload_audio_check", "");
            if(!enableUpload.isEmpty()) {
                LogUtil.i(TAG, "ParamsManager update enable_upload_audio_check:" + enableUpload);
                if (enableUpload.equals("1")) {
                    // 启动上传音频
                    ConfigUtil.setEnableUploadAudio(true);
                } else if(enableUpload.equals("0")) {
                    // 禁用上传音频
                    ConfigUtil.setEnableUploadAudio(false);
                }
            }
        }
        // OTA配置
        if (paramsJson.has("enable_ota_check")) {
            String enableOta = paramsJson.optString("enable_ota_check", "");
            if(!enableOta.isEmpty()) {
                LogUtil.i(TAG, "ParamsManager update enable_ota_check:" + enableOta);
                if (enableOta.equals("1")) {
                    // 启动算法OTA
                    ConfigUtil.setEnableAlgOta(true);
                } else if(enableOta.equals("0")) {
                    // 禁用算法OTA
                    ConfigUtil.setEnableAlgOta(false);
                }
            }
        }
        // 离线上报配置
        if (paramsJson.has("enable_statistic_data_check")) {
            String enableStatistics = paramsJson.optString("enable_statistic_data_check", "");
            if(!enableStatistics.isEmpty()) {
                LogUtil.i(TAG, "ParamsManager update enable_statistic_data_check:" + enableStatistics);
                if (enableStatistics.equals("1")) {
                    // 启动离线数据收集
                    ConfigUtil.setEnableOfflineCollection(true);
                } else if(enableStatistics.equals("0")) {
                    // 禁用离线数据收集
                    ConfigUtil.setEnableOfflineCollection(false);
                }
            }
        }
        // DCS语音log
        if (paramsJson.has("enable_debug_log_check")) {
            String enableDebugAudioLog = paramsJson.optString("enable_debug_log_check", "");
            if(!enableDebugAudioLog.isEmpty()) {
                LogUtil.i(TAG, "ParamsManager update enable_debug_log_check:" + enableDebugAudioLog);
                if (enableDebugAudioLog.equals("1")) {
                    // 启动调试日志音频上传
                    ConfigUtil.setEnableDebugLogAudio(true);
                } else if(enableDebugAudioLog.equals("0")) {
                    // 禁用调试日志音频上传
                    ConfigUtil.setEnableDebugLogAudio(false);
                    // Turning debug audio off also stops automatic switch requests and closes the
                    // debug audio link. Turning it on only sets the flag.
                    SwitchRequest.getInstance().disableAutoRequest();
                    DebugController.getInstance().onAudioLinkClose();
                }
            }
        }
        //离线语音log
        if (paramsJson.has("enable_save_audio")) {
            String offlineAudioPath = paramsJson.optString("enable_save_audio", "");
            if(!offlineAudioPath.isEmpty()) {
                LogUtil.i(TAG, "ParamsManager update enable_save_audio:" + offlineAudioPath);
                // A path shorter than two characters clears the debug path instead of setting it.
                if (!TextUtils.isEmpty(offlineAudioPath) && offlineAudioPath.length() >= 2) {
                    ConfigUtil.setDebugPath(offlineAudioPath);
                } else {
                    ConfigUtil.setDebugPath("");
                }
            }
        }
        // AEC log level 重置
        BaseAecManager.sLogLevel = paramsJson.optInt("log_level_aec", -1);
        //立体声配置
        ConfigUtil.setStereoSwitch(paramsJson.optInt("enable_audio_stereo", -1));
    }

    /**
     * debug 方式
     */
    private static void debugFunction(int level) {
        // Log.DEBUG is 3, so this covers both the DEBUG and VERBOSE levels.
        if(level <= Log.DEBUG) {
            String needSaveSingleAsrAudio = PropUtils.getSaveSingleAsrAudioPath();
            LogUtil.d(TAG, "debugFunction logLevel: " + level +
                    ", needSaveSingleAsrAudio: " + PropUtils.needSaveSingleAsrAudio() +
                    ", getSaveSingleAsrAudioPath: " + needSaveSingleAsrAudio);
            if (PropUtils.needSaveSingleAsrAudio()) {
                if (TextUtils.isEmpty(needSaveSingleAsrAudio)) {
                    // Falls back to a fixed external storage directory when no path property is
                    // set, then creates a fill_engine subdirectory under the chosen path.
                    needSaveSingleAsrAudio = "/sdcard/audio_rd";
                }
                Util.createDir(needSaveSingleAsrAudio + File.separator + "fill_engine");
            }
        }
    }

    /**
     * 读取输入流的全部数据，读取后关闭流
     */
    private static byte[] getByteDataByStream(InputStream inputStream) {
        // Reads in 4096-byte chunks until the end of the stream. On a read error the bytes read so
        // far are still returned, after which the input stream is closed.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = outputStream.toByteArray();
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

}
