/*
 * Sets up over-the-air updates for the speech SDK's algorithm model files and decides which copy
 * of each model the engines load. initOta checks the parameters, creates the update and built-in
 * directories, reports each algorithm's name and header version to OtaServiceManager, and
 * registers the inner listener. OTA events from the service are passed to the registered listeners
 * and saved in SharedPreferences. checkAllLatestResVer later applies the saved event or wipes the
 * directories after an SDK version change, then picks update, built-in or preset paths. pathMap is
 * the shared record of those choices and is read by getVersion, getAllAlgVersion and getAlgPath.
 * initOta must run first, because it sets the ConfigUtil paths and mContext that the rest relies
 * on.
 */
package com.baidu.speech.ota.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.algota.IOTAEventEngine;
import com.baidu.algota.IOTAEventListener;
import com.baidu.algota.IOTAEventManager;
import com.baidu.algota.OtaServiceManager;
import com.baidu.algota.utils.internal.CFun;
import com.baidu.speech.SpeechEventManager;
import com.baidu.speech.config.GlobalConfig;
import com.baidu.speech.utils.AssetUtil;
import com.baidu.speech.utils.ConfigUtil;
import com.baidu.speech.utils.LogUtil;
import com.baidu.speech.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton; callers reach it through getInstance, because the constructor is
 * private.
 */
public class OtaEngine implements IOTAEventEngine, IOTAEventManager {
    private final static String TAG = "OtaEngine";
    /**
     * Application context from initOta; it stays null until initOta passes its parameter checks,
     * and the inner listener skips persisting events while it is null.
     */
    private Context mContext;
    // 保存算法名称和路径
    private Map<String, String> pathMap = Collections.synchronizedMap(new HashMap<String, String>());
    // 模型是否准备完成
    private volatile boolean modelReady = false;
    // ota升级路径
    private String otaFilePath = "";
    // 静默升级
    private int mSilentUpdate = 0;
    /**
     * SharedPreferences keys for three values: the SDK version last handled by checkAsrSdkVersion,
     * and the name and JSON parameters of the one pending OTA event.
     */
    private static final String ASR_SDK_VERSION = "asr_sdk_version";
    private static final String OTA_EVENT_NAME = "ota_event_name";
    private static final String OTA_EVENT_PARAM = "ota_event_param";

    private final int mMaxModelBufSize = 100;
    // 存放注册用户的listener
    private final List<IOTAEventListener> mListeners = Collections.synchronizedList(new ArrayList<IOTAEventListener>());
    private OtaEventCallback mOtaOuterListener = null;
    /**
     * Events go to the registered listeners, then are saved to the default SharedPreferences and
     * only applied on the next checkAsrSdkVersion; the most recent event overwrites any earlier
     * one. If init has not yet set mContext, the event is not saved.
     */
    private IOTAEventListener mOtaInnerListener = new IOTAEventListener() {
        @Override
        public void onEvent(String name, String params) {
            LogUtil.i(TAG, "ota onEvent name: " + name + ", params: " + params + ", mContext: "
                + mContext);
            // Iterating a synchronizedList needs the caller to hold the list's lock. Without it, a
            // concurrent registerListener or unregisterListener could throw
            // ConcurrentModificationException during dispatch.
            synchronized (mListeners) {
                for (IOTAEventListener listener : mListeners) {
                    listener.onEvent(name, params);
                }
            }
            if (mContext == null) {
                return;
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(OTA_EVENT_NAME, name);
            editor.putString(OTA_EVENT_PARAM, params);
            // apply commits asynchronously, so this callback does not block on disk I/O; later
            // reads in this process still see the new values at once.
            editor.apply();
        }
    };

    public static OtaEngine getInstance() {
        return OtaEngineHolder.INSTANCE;
    }

    /**
     * Holder-class idiom: INSTANCE is built on the first getInstance call, and JVM class
     * initialisation makes that creation happen once even under concurrent first calls.
     */
    private static class OtaEngineHolder {
        private static final OtaEngine INSTANCE = new OtaEngine();
    }

    private OtaEngine() {}

    /**
     * 初始化ota模块
     * @param listener ota callback
     * @return ota init retCode
     */
    public int initOta(Context context, Map<String, String> paramMap, Map<String, String> algResMap,
                       Map<String, String> otherInfo, OtaEventCallback listener) {
        // The results the caller can get are -6 for no context, -1 for an empty paramMap, -3 for a
        // missing required key, checkOtaEnv's negative codes, -5 when the OTA SDK refuses to
        // start, and 0 otherwise. mContext and the callback are stored only after the first checks
        // pass.
        if (context == null) {
            return -6;
        }

        if (paramMap == null || paramMap.size() == 0) {
            return -1;
        }

        // Only these three keys are required. The ota_buildin_path and ota_update_path values used
        // by checkOtaEnv are read without being checked here.
        String[] keys = new String[] { "pid", "ota_url", "ota_root" };
        for (String str : keys) {
            if (!paramMap.containsKey(str)) {
                LogUtil.e(TAG, "can't find key params: " + paramMap.toString());
                return -3;
            }
        }

        // 初始化目录
        int otaPathRet = checkOtaEnv(paramMap);
        if (otaPathRet < 0) {
            Log.d(TAG, "checkOtaEnv ret" + otaPathRet);
            return otaPathRet;
        }

        // 填充算法map参考值
        if (algResMap == null) {
            algResMap = new HashMap<>();
        }
        // Caller entries take priority; a preset path only fills in an algorithm the caller left
        // out, and keys with no preset are skipped. A null algResMap is replaced by a local map,
        // but a non-null one is the caller's own map and is filled in place.
        Set<String> keySet = GlobalConfig.OTA_ALGO_MAP.keySet();
        for (String widgetKey : keySet) {
            String widgetName = GlobalConfig.PRESET_ALGO_PATH_MAP.get(widgetKey);
            if (!algResMap.containsKey(widgetKey) && widgetName != null) {
                algResMap.put(widgetKey, widgetName);
            }
        }

        // 默认module为speech-asr
        if (!paramMap.containsKey("ota_module")) {
            // paramMap is changed in place, so the caller sees ota_module afterwards; an
            // unmodifiable map would throw UnsupportedOperationException here.
            paramMap.put("ota_module", "speech-asr");
        }

        // Only the application context is kept, so this long-lived singleton holds no reference to
        // a shorter-lived Activity or Service context.
        this.mContext = context.getApplicationContext();

        LogUtil.d(TAG, "initOta switch: " + ConfigUtil.isEnableAlgOta() + ", paramMap: "
            + paramMap + ", algResMap: " + algResMap + ", externalMap: " + otherInfo);

        this.mOtaOuterListener = listener;
        // The JSON is built after the ota_module default is added, so the OTA SDK always gets a
        // module name.
        JSONObject jsonObject = new JSONObject(paramMap);

        // 填充算法参数
        if (algResMap.size() > 0) {
            try {
                JSONArray array = new JSONArray();

                // Each algorithm's version is read from its model file header, and its path is
                // recorded in pathMap. If a JSON put throws, ota_algorithms is left out
                // completely, while pathMap keeps the entries already recorded.
                for (String key : algResMap.keySet()) {
                    String value = algResMap.get(key);
                    String version = getVersion(key, value);

                    JSONObject algObj = new JSONObject();
                    algObj.put("name", key);
                    algObj.put("version", version);
                    array.put(algObj);

                    setAlgPath(key, value);
                }
                jsonObject.put("ota_algorithms", array);
            } catch (Exception e) {
                LogUtil.e(TAG, "gen alg res info error!");
                LogUtil.printVoiceLog(TAG,e);
            }
        }

        String param = jsonObject.toString();
        LogUtil.d(TAG, "initOta init param=" + param);

        // This object is passed as the event manager, and mOtaInnerListener as the listener, so
        // every SDK event goes through the inner listener's dispatch-and-persist step.
        boolean isInitOta = OtaServiceManager.getInstance().initOtaSdk(context, jsonObject,
                mOtaInnerListener, this);
        if (!isInitOta) {
            return -5;
        }

        int ota_interval = 0;
        // A missing value makes parseInt throw NumberFormatException, just like non-numeric text,
        // so both leave the interval at 0. For example, "60" gives 60, while "-5", "0", "abc" or
        // no key give 360.
        try {
            ota_interval = Integer.parseInt(paramMap.get("ota_request_interval"));
        } catch (Exception e) {
            LogUtil.e(TAG, "get interval error, default interval: " + ota_interval);
            LogUtil.printVoiceLog(TAG,e);
        }

        if (ota_interval <= 0) {
            ota_interval = 360;
        }
        setRequestTimer(ota_interval);

        // 设置module
        Map<String, String> moduleInfo = new HashMap<>();
        // Module info is set through innerSetModuleInfo, so it reaches the SDK even when algorithm
        // OTA is disabled, unlike the public setModuleInfo.
        moduleInfo.put("module", "speech-asr");
        moduleInfo.put("sdk_version", "4.8.3.288_3");
        innerSetModuleInfo(moduleInfo);

        // 设置external information
        if (otherInfo != null && otherInfo.size() > 0) {
            // Each extra entry is sent as its own external key and value; setExternal logs and
            // swallows failures, so one bad entry does not stop the rest.
            Set<String> sets = otherInfo.keySet();
            for (String key : sets) {
                setExternal(key, otherInfo.get(key));
            }
        }

        // The order matters. checkFileAndMd5 makes the built-in copies match the assets before
        // path selection runs. If the SDK version changed, checkAllLatestResVer empties the
        // built-in directory again, and setUsingResPath then copies missing files back from
        // assets. When algorithm OTA is disabled, pathMap holds only the initial algResMap paths.
        if (ConfigUtil.isEnableAlgOta()) {
            checkFileAndMd5(mContext, GlobalConfig.OTA_ALGO_MAP);
            getInstance().checkAllLatestResVer(mContext);
            LogUtil.d(TAG, "ota startOtaRequest");
            startOtaRequest();
        }
        return 0;
    }

    private void innerSetModuleInfo(Map<String, String> map) {
        OtaServiceManager.getInstance().setModuleInfo(map);
    }

    public boolean isSilentUpdate() {
        return mSilentUpdate == 1;
    }

    /**
     * ota模型目录检查，创建升级目录和内置目录
     */
    private static int checkOtaEnv(Map<String, String> paramMap) {
        if (paramMap == null || paramMap.size() == 0) {
            return -33;
        }
        // 内置模型路径
        ConfigUtil.setOtaBuildInPath(paramMap.get("ota_buildin_path"));

        // 模型路径
        String modelPath = paramMap.get("ota_update_path");
        ConfigUtil.setOtaUpdatePath(modelPath);
        ConfigUtil.setOtaRootPath(paramMap.get("ota_root"));

        // Existing directories are left as they are. Newly created ones are made readable and
        // traversable by everyone (ownerOnly false), and writable only by the owner. The update
        // directory failing gives -11, and the built-in directory failing gives -22.
        File updateFile = new File(ConfigUtil.getOtaUpdatePath());
        boolean ota;
        if (!updateFile.exists()) {
            ota = updateFile.mkdirs();
            if (!ota) {
                Log.d(TAG, "initSDK initOta create filePath: " + ConfigUtil.getOtaUpdatePath() + " failed");
                return -11;
            }
            Log.d(TAG, "initSDK initOta create ota=" + ota + ", path=" + updateFile.getPath());
            updateFile.setReadable(true, false);
            updateFile.setWritable(true, true);
            updateFile.setExecutable(true, false);
        }

        File buildInFile = new File(ConfigUtil.getOtaBuildInPath());
        if (!buildInFile.exists()) {
            ota = buildInFile.mkdirs();
            if (!ota) {
                Log.d(TAG, "initSDK initOta create filePath: " + ConfigUtil.getOtaBuildInPath() + " failed");
                return -22;
            }
            Log.d(TAG, "initSDK initOta create ota=" + ota + ", path=" + buildInFile.getPath());
            buildInFile.setReadable(true, false);
            buildInFile.setWritable(true, true);
            buildInFile.setExecutable(true, false);
        }

        return 0;
    }

    /**
     * Step 1 may empty both directories or copy a downloaded update into the update directory, so
     * it must finish before step 2 checks which files exist.
     */
    public void checkAllLatestResVer(Context context) {
        long startTime = System.currentTimeMillis();
        // 1、判断版本是否升级，升级时需要删除旧的目录
        checkAsrSdkVersion(context);
        // 2、内置资源和OTA资源比较，更新新版本
        setUsingResPath(context, GlobalConfig.OTA_ALGO_MAP);
        long endTime = System.currentTimeMillis();
        LogUtil.i(TAG, "checkAllLatestResVer finish elapsed time: " + (endTime - startTime));
    }

    public void checkFileAndMd5(Context context, Map<String, String> map) {
        if (context == null || map.size() == 0) {
            return;
        }
        long startTime = System.currentTimeMillis();
        File buildInFile = null;
        InputStream in = null;

        // Each non-empty model name gets a built-in copy, which is compared by MD5 with the asset
        // of the same name. A mismatch, or any exception while hashing or opening the asset,
        // copies it again from assets.
        for (String otaModelKey : map.keySet()) {
            String otaModelName = map.get(otaModelKey);
            if (TextUtils.isEmpty(otaModelName)) {
                continue;
            }
            buildInFile = new File(ConfigUtil.getOtaBuildInPath(), otaModelName);
            String usingPath = buildInFile.getAbsolutePath();
            // 内置资源不存在时从assets拷贝
            if (!buildInFile.exists()) {
                AssetUtil.copyFromAssets(context, true, otaModelName, usingPath);
            }

            // 校验失败时也重新拷贝
            boolean isNeedReCopy = true;
            try {
                String md5BuildIn = MD5Util.getFileMD5String(buildInFile);
                in = context.getResources().getAssets().open(otaModelName);

                String md5AssetFile = MD5Util.getInputStreamMD5String(in);
                isNeedReCopy = false;
                if (!md5BuildIn.equals(md5AssetFile)) {
                    isNeedReCopy = true;
                }
                LogUtil.d(TAG, "checkFileAndMd5 otaModelKey: " + otaModelKey
                    + " isNeedReCopy: " + isNeedReCopy + " md5BuildIn: " + md5BuildIn
                    + ", md5AssetFile: " + md5AssetFile);
            } catch (Exception e) {
                LogUtil.e(TAG, "checkMd5 error: " + e.getMessage());
            }
            if (isNeedReCopy) {
                AssetUtil.copyFromAssets(context, true, otaModelName, usingPath);
            }
        }

        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "checkFileAndMd5 elapsed:" + (endTime - startTime));
    }

    /**
     * SDK版本变化时清理OTA目录，否则处理上次保存的OTA事件
     * @param context
     */
    private boolean checkAsrSdkVersion(Context context) {
        if (context == null) {
            return false;
        }

        boolean isNeedCopyModel = false;
        String currentSdkVersion = SpeechEventManager.getSdkVersionQA();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String preSdkVersion = sp.getString(ASR_SDK_VERSION, "");
        LogUtil.d(TAG, "otaPrepare oldVersion = " + preSdkVersion + " curVersion = " + currentSdkVersion);
        // A changed SDK version empties the update and built-in directories. It then tells the OTA
        // SDK to delete its files under <root>/speech-asr, stores the new version and drops any
        // pending event, so models from the old SDK version are not picked up.
        if (!currentSdkVersion.equals(preSdkVersion)) {
            isNeedCopyModel = true;
            File file = new File(ConfigUtil.getOtaUpdatePath());
            deleteFilesInDirectory(file);

            File buildInFile = new File(ConfigUtil.getOtaBuildInPath());
            deleteFilesInDirectory(buildInFile);

            String filePath = ConfigUtil.getOtaRootPath();
            // A slash is added only when the root is non-empty and lacks one: "/x/ota" and
            // "/x/ota/" both become "/x/ota/speech-asr".
            if(!filePath.endsWith("/") && filePath.length() > 0) {
                filePath = ConfigUtil.getOtaRootPath() + "/";
            }

            filePath = filePath + "speech-asr";

            OtaServiceManager.getInstance().nofifyDeleteOtaFiles(filePath);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(ASR_SDK_VERSION, currentSdkVersion);
            editor.apply();
            resetCallbackData(context);
        } else {
            // Otherwise the saved event is applied: "ota.revert" clears the update directory, and
            // any other name goes to otaUpdate, which acts only on "ota.ready".
            String name = sp.getString(OTA_EVENT_NAME, "");
            LogUtil.d(TAG, "checkVersion name = " + name);
            if ("ota.revert".equals(name)) {
                otaRevert(context);
            } else {
                otaUpdate(context);
            }
        }
        return isNeedCopyModel;
    }

    /**
     * 设置内置模型和升级模型的路径，优先使用升级模型
     * @param context
     * @param pathMap
     */
    private synchronized void setUsingResPath(Context context, Map<String, String> pathMap) {
        if (context == null || pathMap == null || pathMap.size() == 0) {
            return;
        }

        // 检查OTA升级目录中资源是否都存在
        boolean checkUpdateFile = true;
        // This is all-or-nothing. The update directory is used only if every listed model file is
        // in it, so update and built-in models are never mixed. For example, with wak and vad
        // updated but aec missing, all three use built-in copies. The parameter pathMap hides the
        // field, and results go to the field through setAlgPath.
        for (String key : pathMap.keySet()) {
            String value = pathMap.get(key);
            File file = new File(ConfigUtil.getOtaUpdatePath(), value);
            if (!file.exists()) {
                checkUpdateFile = false;
                break;
            }
        }

        LogUtil.d(TAG, "checkLatestResVer isUsingUpdate: " + checkUpdateFile);
        for (String key : pathMap.keySet()) {
            String value = pathMap.get(key);
            File updateFile = new File(ConfigUtil.getOtaUpdatePath(), value);
            File buildInFile = new File(ConfigUtil.getOtaBuildInPath(), value);
            String usingPath = "";
            if (checkUpdateFile) {
                usingPath = updateFile.getAbsolutePath();
            } else {
                usingPath = buildInFile.getAbsolutePath();
                // This is the last chance to restore a built-in file that was deleted after an SDK
                // version change or never copied.
                if (!buildInFile.exists()) {
                    AssetUtil.copyFromAssets(context, true, value, usingPath);
                }
                LogUtil.d(TAG, "checkLatestResVer buildinResFile.exists: " + buildInFile.exists() + ", usingPath: ");
                // 内置资源不存在时使用预置路径
                if (!buildInFile.exists()) {
                    usingPath = GlobalConfig.PRESET_ALGO_PATH_MAP.get(key);
                }
            }

            // Only wak, vad and aec are pushed into ConfigUtil for their engines; any other key,
            // such as nnns, is recorded only in pathMap.
            switch (key) {
                case "wak":
                    ConfigUtil.setWakeupOtaModelFile(usingPath);
                    break;
                case "vad":
                    ConfigUtil.setVadOtaModelFile(usingPath);
                    break;
                case "aec":
                    ConfigUtil.setAecOtaModelFile(usingPath);
                    break;
                default:
                    break;
            }

            // This replaces the path initOta recorded, so getVersion and getAlgPath report the
            // copy actually chosen.
            setAlgPath(key, usingPath);
            Log.d(TAG, "checkLatestResVer key:" + key + ", name: " + value + ", usingPath: " + usingPath);
        }
    }

    /**
     * 将模型池中的文件拷贝到目标目录
     * @return 0 成功, -1 目标目录创建失败, -2 拷贝出错
     */
    private int copyFromModelPool(boolean isOverwrite, String srcDir, String dstDir) {
        LogUtil.d(TAG, "ota copyFromModelPool srcDir=" + srcDir + ", dstDir=" + dstDir);
        // dstDir must end with a separator, because file names are appended to it directly (dstDir
        // + name); otaUpdate passes the update path plus "/". A directory that does not exist is
        // created with the same permissions as in checkOtaEnv.
        File dstFile = new File(dstDir);
        if (!dstFile.exists()) {
            if (!dstFile.mkdirs()) {
                return -1;
            }
            dstFile.setReadable(true, false);
            dstFile.setWritable(true, true);
            dstFile.setExecutable(true, false);
        }
        File[] files = new File(srcDir).listFiles();
        // listFiles returns null when srcDir is missing or not a directory.
        if (files == null) {
            LogUtil.e(TAG, "ota copyFromModelPool srcDir:" + srcDir + " is not a directory");
            return -2;
        }
        if (files.length < 1) {
            LogUtil.d(TAG, "ota copyFromModelPool srcDir:" + srcDir + " have no file");
        }

        FileOutputStream out = null;
        InputStream in = null;
        try {
            // Only regular files at the top level are copied; subdirectories of the pool are
            // skipped and not searched.
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                String destModelPath = dstDir + file.getName();
                LogUtil.d(TAG, "copyFromModelPool destModelPath = " + destModelPath + ", isFile: " + file.isFile());
                // With isOverwrite false, an existing destination file is kept; otaUpdate always
                // passes true, so the downloaded files replace older ones.
                if (!isOverwrite && new File(destModelPath).exists()) {
                    continue;
                }
                in = new FileInputStream(file);
                out = new FileOutputStream(destModelPath);
                byte[] buffer = new byte[1024];
                int read;
                // The loop ends when read returns -1 at end of file; each chunk writes only the
                // bytes actually read.
                while ((read = in.read(buffer, 0, 1024)) >= 0) {
                    out.write(buffer, 0, read);
                }
                File destFile = new File(destModelPath);
                destFile.setReadable(true, false);
                destFile.setWritable(true, true);
                destFile.setExecutable(true, false);
                // Each file's streams are closed inside the loop, so earlier files are released.
                // The finally block closes the last pair again, which has no effect on a stream
                // that is already closed.
                out.close();
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.printVoiceLog(TAG, e);
            return -2;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.printVoiceLog(TAG, e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.printVoiceLog(TAG, e);
                }
            }
        }
        return 0;
    }

    private boolean enableOtaWak() {
        int mode = ConfigUtil.getOtaMode();
        // The accepted modes are exactly the values 0 to 7 with bit 0 set; enableOtaVad uses bit
        // 1, and otaSetAecError uses bit 2 (4 to 7). So mode 5 turns on wak and aec but not vad,
        // and mode 8 or higher matches none of them.
        return mode == 1 || mode == 5 || mode == 3 || mode == 7;
    }

    private boolean enableOtaVad() {
        int mode = ConfigUtil.getOtaMode();
        return mode == 2 || mode == 6 || mode == 3 || mode == 7;
    }

    public void otaSetWakVadErrorCode(int engineErrorCode, int subErrorCode) {
        // Only these specific engine and sub-code pairs are passed to the OTA SDK; setErrorCode
        // also does nothing while algorithm OTA is disabled.
        if (enableOtaWak() && engineErrorCode == 38 && subErrorCode == 6) {
           setErrorCode(10046);
        }
        if (enableOtaVad() && engineErrorCode == 20 && subErrorCode == 1) {
            setErrorCode(10042);
        }
    }

    public void otaSetAecError() {
        int mode = ConfigUtil.getOtaMode();
        if (mode == 4 || mode == 5 || mode == 6 || mode == 7) {
            // This calls the manager directly, so unlike setErrorCode it reports even when
            // algorithm OTA is disabled.
            OtaServiceManager.getInstance().setErrorCode(10044);
        }
    }

    /**
     * 启动ota请求
     */
    public void startOtaRequest() {

        // The same guard is used by cancelDownloader, setErrorCode, setModuleInfo and
        // checkLocalOtaStatus. setExternal, stopOta, setRequestTimer, setLogLevel, setAlgType and
        // setTurbonetEngine reach the manager without it.
        if (!ConfigUtil.isEnableAlgOta()) {
            return;
        }

        OtaServiceManager.getInstance().startRequest();
    }

    /**
     * 取消下载
     */
    public void cancelDownloader() {

        if (!ConfigUtil.isEnableAlgOta()) {
            return;
        }

        OtaServiceManager.getInstance().cancelDownloader();
    }

    /**
     * 设置错误码，用于请求ota携带错误码请求
     *
     * @param errorCode
     */
    public void setErrorCode(int errorCode) {

        if (!ConfigUtil.isEnableAlgOta()) {
            return;
        }

        OtaServiceManager.getInstance().setErrorCode(errorCode);
    }

    /**
     * 设置外部信息
     *
     * @param params
     */
    public void setExternal(String params, String value) {
        try {
            OtaServiceManager.getInstance().setExternal(params, value);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.printVoiceLog(TAG,e);
        }
    }

    public int stopOta() {
        return OtaServiceManager.getInstance().stopOta();
    }

    public void setModuleInfo(Map<String, String> info) {
        if (!ConfigUtil.isEnableAlgOta()) {
            return;
        }
        OtaServiceManager.getInstance().setModuleInfo(info);
    }

    public void setRequestTimer(int t) {
        LogUtil.d(TAG, "current interval: " + t);
        // A non-positive value is ignored and the previous timer is kept; initOta turns such
        // values into 360 before calling this.
        if (t <= 0) {
            return;
        }
        OtaServiceManager.getInstance().setRequestTimer(t);
    }

    public void setLogLevel(int logLevel) {
        OtaServiceManager.getInstance().setLogLevel(logLevel);
    }

    public void setAlgType(String algorithm, String type) {
        OtaServiceManager.getInstance().setAlgType(algorithm, type);
    }

    public void setTurbonetEngine(Object engine) {
        OtaServiceManager.getInstance().setTurbonetEngine(engine);
    }

    /**
     * 检查本地OTA状态
     */
    public void checkLocalOtaStatus() {

        if (!ConfigUtil.isEnableAlgOta()) {
            return;
        }

        OtaServiceManager.getInstance().checkLocalOTAStatus();
    }

    private void setAlgPath(String algId, String path) {
        pathMap.put(algId, path);
    }

    /**
     * 获取算法版本
     *
     * @param algName
     * @return
     */
    public String getVersion(String algName, String algPath) {
        LogUtil.v(TAG, "getVersion name = " + algName + ", path = " + algPath);
        if (TextUtils.isEmpty(algPath)) {
            return "";
        }
        String version = "";
        InputStream inputStream = null;

        try {
            byte[] buffer = new byte[100];
            Pattern p = Pattern.compile("(.*?)://(.*)");
            Matcher m = p.matcher(algPath);
            if (m.find()) {
                String type = m.group(1);
                String file = m.group(2);
                LogUtil.v(TAG, "getVersion file = " + file);

                if (type.equalsIgnoreCase("file")) {
                    inputStream = new FileInputStream(file);
                } else if (type.equalsIgnoreCase("asset")
                    || type.equalsIgnoreCase("assets")) {
                    if (!file.startsWith("/")) {
                        file = "/" + file;
                    }
                    file = "/assets" + file;
                    inputStream = getClass().getResourceAsStream(file);
                } else if (type.equalsIgnoreCase("res")) {
                    inputStream = getClass().getResourceAsStream(file);
                }
                if (inputStream == null) {
                    throw new IOException("bad data source");
                }
            } else {
                inputStream = new FileInputStream(algPath);
            }
            // Only one read of up to 100 bytes is made; a shorter read leaves the rest of the
            // buffer zero, which ends the scans below.
            inputStream.read(buffer, 0, buffer.length);
            char[] buf = CFun.getChars(buffer);
            int spaceCount = 0;
            StringBuffer sb = new StringBuffer();
            // Here the version is the token between the third and fourth spaces. Bytes before the
            // third space are only counted, and after it the scan stops at the first unprintable
            // character. For example, "A B C v1.2 x" followed by a zero byte gives "v1.2": the
            // fourth space stops appending, and the zero byte ends the loop.
            if ((algName.equals("aks")) || algName.equals("vad") || algName.equals("aec") || algName.equals("wak")) {
                for (int i = 0; i < buf.length; i++) {
                    char ch = buf[i];
                    if (spaceCount < 3 || (ch >= 0x20 && ch <= 0x7e)) {
                        if (spaceCount == 3 && ch != 0x20) {
                            sb.append(ch);
                        }
                        if (buf[i] == 0x20) {
                            spaceCount++;
                        }
                    } else {
                        break;
                    }
                }
            } else if ((algName.equals("nnns")) || algName.equals("offline_asr")) {
                for (char ch : buf) {
                    if (ch < 0x21 || 0x7e < ch) {
                        break;
                    } else {
                        sb.append(ch);
                    }
                }
            }
            version = sb.toString();
            LogUtil.v(TAG, "getVersion algorithm name: " + algName + " , version: " + version);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.printVoiceLog(TAG,e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.printVoiceLog(TAG,e);
            }
        }
        return version;
    }

    public String getAllAlgVersion() {
        return getAllAlgVersion(pathMap);
    }

    /**
     * Keys come from the argument, but paths are always looked up in the field, so a key missing
     * from the field gets an empty version. The output looks like "wak: v1; vad: v2; " in the
     * map's iteration order, with a trailing separator.
     */
    public String getAllAlgVersion(Map<String, String> pathMap) {
        if (pathMap == null || pathMap.size() == 0) {
            return "";
        }
        String version = "";
        StringBuilder builder = new StringBuilder();
        Set<String> keySet = pathMap.keySet();
        for (String key : keySet) {
            version = getVersion(key, this.pathMap.get(key));
            builder.append(key).append(": ").append(version).append("; ");
        }
        String result = builder.toString();
        LogUtil.i(TAG, "getAllAlgVersion: " + result);
        return result;
    }

    public boolean isModelReady() {
        return modelReady;
    }

    public String getOtaFilePath() {
        return otaFilePath;
    }

    /*
     * 清除掉某个目录下所有的文件
     *
     * @param file
     */
    public void deleteFilesInDirectory(File file) {
        // Recurses into subdirectories but deletes only files, so the directory tree itself stays
        // in place. A failed delete is only logged.
        if (file == null || !file.isDirectory()) {
            LogUtil.e(TAG, "delete directory is null or is not directory");
            return;
        }
        LogUtil.i(TAG, "delete directory:" + file.getAbsolutePath());
        File[] allfiles = file.listFiles();
        if (allfiles == null) {
            LogUtil.e(TAG, file.getAbsolutePath() + " have no children files");
            return;
        }

        for (File f : allfiles) {
            if (f.isDirectory()) {
                LogUtil.i(TAG, "delete file is directory:" + file.getAbsolutePath());
                deleteFilesInDirectory(f);
            } else {
                boolean status = f.delete();
                LogUtil.i(TAG, "delete file:" + f.getAbsolutePath() + ":" + status);
            }
        }
    }

    public void registerListener(IOTAEventListener listener) {
        LogUtil.i(TAG, "registering listener: " + listener);
        // Null and duplicate registrations are ignored, so each listener gets each event once.
        if (listener != null && mListeners.contains(listener) == false) {
            mListeners.add(listener);
            LogUtil.i(TAG, "registered add listener: " + listener);
        }
    }

    public void unregisterListener(IOTAEventListener listener) {
        LogUtil.i(TAG, "unregisterListener listener: " + listener);
        if (listener != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
            LogUtil.i(TAG, "unregisterListener remove listener: " + listener);
        }
    }

    public void send(String key, String value, byte[] buffer, int offset, int length) {

    }

    public String getDatFileVersion(String aksModel, String path) {
        LogUtil.v(TAG, "getDatFileVersion name = " + aksModel + ", path = " + path);

        // An empty path means the path recorded for that algorithm in pathMap is used instead.
        if (path.isEmpty()) {
            path = pathMap.get(aksModel);
        }
        return getVersion(aksModel, path);
    }

    public void updateOtaInfo(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return;
        }

        LogUtil.d(TAG, "updateOtaInfo algResMap=" + map.toString());
        // 填充算法参数
        Set<String> keys = map.keySet();

        // Null or empty values are skipped, so existing paths are kept. Only pathMap changes; the
        // engine model files in ConfigUtil are not updated.
        for (String key : keys) {
            String value = map.get(key);
            if (!TextUtils.isEmpty(value)) {
                setAlgPath(key, value);
            }
        }
    }

    public String getAlgPath(String algName) {
        String path = pathMap.get(algName);
        // An unknown algorithm gives an empty string instead of null.
        path = (path == null) ? "" : path;
        return path;
    }

    public void sdkRevert(Context context) {
        if (context == null) {
            return;
        }

        // This builds params in the same shape as a saved event, with ota_file_path set to the
        // model pool. revertOperation can then run at once, rather than waiting for the next
        // checkAsrSdkVersion.
        try {
            JSONObject jsonObject = new JSONObject();
            String poolPath = OtaServiceManager.getInstance().getModelPoolPath();
            jsonObject.put("ota_file_path", poolPath);
            String strJson = jsonObject.toString();
            LogUtil.d(TAG, "executeSdkRevert strJson: " + strJson);
            revertOperation(context, strJson);
        } catch (JSONException e) {
            LogUtil.e(TAG, "executeSdkRevert error: " + e);
        }
    }

    private void otaUpdate(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String name = sp.getString(OTA_EVENT_NAME, "");
        String params = sp.getString(OTA_EVENT_PARAM, "");
        LogUtil.i(TAG, "otaUpdate start name: " + name + " params: " + params);
        // Only a pending "ota.ready" event with parameters is applied; any other event is left as
        // it is.
        if (!"ota.ready".equals(name) || TextUtils.isEmpty(params)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            String sourceFile = jsonObject.optString("ota_file_path");
            if (!sourceFile.isEmpty()) {
                // The pool is deleted and the event cleared only after a complete copy. After a
                // copy failure or bad JSON the event stays saved, so the next start retries it.
                int result = copyFromModelPool(true, sourceFile, ConfigUtil.getOtaUpdatePath() + "/");
                if (result == 0) {
                    LogUtil.i(TAG, "ota deleteFilesInDirectory otaFilePath:" +  sourceFile);
                    OtaServiceManager.getInstance().nofifyDeleteOtaFiles(sourceFile);
                    resetCallbackData(context);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "otaUpdate finish");
    }

    private void otaRevert(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String name = sp.getString(OTA_EVENT_NAME, "");
        String params = sp.getString(OTA_EVENT_PARAM, "");
        LogUtil.i(TAG, "otaRevert start name: " + name + " params: " + params);
        // checkAsrSdkVersion has already checked the name; this repeats the check so direct calls
        // cannot revert on a different event.
        if (!"ota.revert".equals(name)) {
            return;
        }
        revertOperation(context, params);
        LogUtil.i(TAG, "otaRevert finish");
    }

    private void resetCallbackData(Context context) {
        LogUtil.i(TAG, "resetCallbackData start");
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Blank values mean no pending event, so neither otaUpdate nor otaRevert acts on the next
        // start.
        editor.putString(OTA_EVENT_NAME, "");
        editor.putString(OTA_EVENT_PARAM, "");
        editor.apply();
    }

    /**
     * 清掉当前的系统OTA,转为内置包的系统
     */
    private synchronized void revertOperation(Context context, String params) {
        if (context == null) {
            return;
        }
        LogUtil.i(TAG, "otaRevert start");
        // 清空升级目录，防止使用OTA路径
        File file = new File(ConfigUtil.getOtaUpdatePath());
        LogUtil.i(TAG, "otaRevert updateFile: " + file.getAbsolutePath() + ", exists: " + file.exists());
        if (file.exists()) {
            deleteFilesInDirectory(file);
        }
        // A JSON parse failure skips only the SDK delete notice; the engine paths and the pending
        // event are still cleared below.
        try {
            JSONObject jsonObject = new JSONObject(params);
            String sourceFile = jsonObject.optString("ota_file_path");
            OtaServiceManager.getInstance().nofifyDeleteOtaFiles(sourceFile);
            LogUtil.i(TAG, "otaRevert delete ota dir: " + sourceFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The OTA model paths stay blank until setUsingResPath runs again. This method is
        // synchronized on the same instance lock as setUsingResPath, so a revert cannot interleave
        // with path selection.
        ConfigUtil.setVadOtaModelFile("");
        ConfigUtil.setAecOtaModelFile("");
        ConfigUtil.setWakeupOtaModelFile("");

        resetCallbackData(context);
    }
}
