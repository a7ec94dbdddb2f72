/*
 * Keeps one AsrData record per sn in a concurrent map and routes every recognition event through
 * handleCallback, so the listener gets begin, end and finish in order and at most once per sn even
 * when the engine skips some of them. Events that come later in a session first create the record
 * if it is absent. They then send any earlier required callback not yet delivered, marked with
 * flag=append. The record holds the sent flags, reject info from asr.reject or handleReject, the
 * saved end param whose source is 0xf1, and type 0 byte payloads that are replayed as partials
 * before finish. asr.start and asr.exit empty the map, finish and error prune old records past 20,
 * and the single instance comes from getInstance.
 */
package com.baidu.speech.asr;

import android.text.TextUtils;

import com.baidu.speech.upload.AsrUploadManager;
import com.baidu.speech.utils.AsrError;
import com.baidu.speech.utils.JsonUtil;
import com.baidu.speech.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外回调管理类，保证回调时序，异常情况时补全回调
 */
public class AsrCallbackManager {
    public static final String TAG = AsrCallbackManager.class.getSimpleName();

    /**
     * The switch in handleCallback matches incoming names against these strings; any other name
     * falls to the default branch and is forwarded untouched.
     */
    public static final String TYPE_REQUIRED_ASR_START = "asr.start";
    public static final String TYPE_REQUIRED_ASR_READY = "asr.ready";
    public static final String TYPE_REQUIRED_ASR_BEGIN = "asr.begin";
    public static final String TYPE_REQUIRED_ASR_END = "asr.end";
    public static final String TYPE_REQUIRED_ASR_FINISH = "asr.finish";
    public static final String TYPE_REQUIRED_ASR_EXIT = "asr.exit";

    public static final String TYPE_OPTIONAL_ASR_PARTIAL = "asr.partial";
    public static final String TYPE_OPTIONAL_ASR_CANCEL = "asr.cancel";
    public static final String TYPE_OPTIONAL_ASR_REJECT = "asr.reject";
    public static final String TYPE_OPTIONAL_ASR_ERROR = "asr.error";

    /**
     * One record per sn; an entry lives from the first event naming that sn until clearItem prunes
     * it or asr.start or asr.exit clears the map.
     */
    private ConcurrentHashMap<String, AsrData> mAsrRecordMap = new ConcurrentHashMap<>();

    private List<String> mPartialCallbackList = new ArrayList<String>() {
        {
            add(TYPE_REQUIRED_ASR_BEGIN);
            add(TYPE_OPTIONAL_ASR_PARTIAL);
        }
    };

    private List<String> mEndCallbackList = new ArrayList<String >() {
        {
            add(TYPE_REQUIRED_ASR_BEGIN);
            add(TYPE_OPTIONAL_ASR_PARTIAL);
            add(TYPE_REQUIRED_ASR_END);
        }
    };

    private List<String> mFinishCallbackList = new ArrayList<String> () {
        {
            add(TYPE_REQUIRED_ASR_BEGIN);
            add(TYPE_REQUIRED_ASR_END);
            add(TYPE_REQUIRED_ASR_FINISH);
        }
    };

    private List<String> mErrorCallbackList = new ArrayList<String>() {
        {
            add(TYPE_REQUIRED_ASR_BEGIN);
            add(TYPE_REQUIRED_ASR_END);
            add(TYPE_OPTIONAL_ASR_ERROR);
            add(TYPE_REQUIRED_ASR_FINISH);
        }
    };

    private List<String> mStartErrorCallbackList = new ArrayList<String>() {
        {
            add(TYPE_REQUIRED_ASR_READY);
            add(TYPE_REQUIRED_ASR_BEGIN);
            add(TYPE_REQUIRED_ASR_END);
            add(TYPE_OPTIONAL_ASR_ERROR);
            add(TYPE_REQUIRED_ASR_FINISH);
            add(TYPE_REQUIRED_ASR_EXIT);
        }
    };

    private List<String> mCancelCallbackList = new ArrayList<String>() {
        {
            add(TYPE_REQUIRED_ASR_BEGIN);
            add(TYPE_REQUIRED_ASR_END);
            add(TYPE_OPTIONAL_ASR_CANCEL);
            add(TYPE_REQUIRED_ASR_FINISH);
        }
    };

    /**
     * Holder idiom: the JVM builds INSTANCE when the holder class is first touched, on the first
     * getInstance call, and class initialization runs only once.
     */
    private static class AsrCallbackManagerHolder {
        private static final AsrCallbackManager INSTANCE = new AsrCallbackManager();
    }

    public static AsrCallbackManager getInstance() {
        return AsrCallbackManagerHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to reach the shared map.
     */
    private AsrCallbackManager() {

    }

    private void sendCallback(String sn, Integer snIndex) {

    }

    private void sendCallback(String sn, List<Integer> snIndexList) {

    }

    /**
     * Replaces any existing record with a fresh one whose snIndex is -1 and decodeType 0, dropping
     * its sent flags and buffered data; clearItem treats snIndex -1 as an old record.
     */
    public void putSnToMapForce(String sn) {
        AsrData asrData = new AsrData(sn);
        mAsrRecordMap.put(sn, asrData);
    }

    /**
     * Creates a record only when sn is absent and returns whatever is stored; an existing record
     * keeps its first snIndex and decodeType even if other values are passed.
     */
    public AsrData putSnToMap(String sn, int snIndex, int decodeType) {
        if (!mAsrRecordMap.containsKey(sn)) {
            AsrData asrData = new AsrData(sn, snIndex, decodeType);
            mAsrRecordMap.put(sn, asrData);
        }
        return mAsrRecordMap.get(sn);
    }

    /**
     * name is not passed on and no byte data is given, so this only makes sure a record exists; it
     * returns 1 if the record was new, 0 if it existed, and -1 if finish was already sent.
     */
    public int addAsrRecord(String name, String sn, int snIndex, int decodeType, String param, int byteType) {
         return addAsrRecord(sn, snIndex, decodeType, param, byteType, null, 0, 0);
    }

    /**
     * Return values: -1 when finish was already sent for sn, with nothing stored; 1 when the
     * record was just created; 0 when it already existed. For example, a first partial for "a"
     * gives 1, the next gives 0, and after finish gives -1.
     */
    public int addAsrRecord(String sn, int snIndex, int decodeType, String param, int byteType,
                            byte[] data, int offset, int length) {
        LogUtil.d(TAG, "sn=" + sn + ", snIndex=" + snIndex);
        int result = 1;
        AsrData asrData = mAsrRecordMap.get(sn);
        // Once asr.finish has gone out, late data is refused so it cannot be buffered for a replay
        // that will not happen.
        if (asrData != null && asrData.mIsSentFinish) {
            return -1;
        }
        if (asrData == null) {
            LogUtil.i(TAG, "add query sn");
            asrData = putSnToMap(sn, snIndex, decodeType);
            result = 1;
        } else {
            result = 0;
        }
        // Only non-empty data is buffered; byteType 0 goes to mDcsData and anything else to
        // mTtsData.
        asrData.updateData(byteType, param, data, offset, length);
        return result;
    }

    public boolean containsKey(String sn) {
        return mAsrRecordMap.containsKey(sn);
    }


    public void handleCallback(ASRListener listener, String sn, int snIndex, int decodeType, String name, JSONObject param) {
        // The shorter overloads narrow to the ten-argument form: JSON is turned into a string,
        // missing byte data becomes null with offset and length 0, and vip is false.
        handleCallback(listener, sn, snIndex, decodeType, name, param.toString());
    }

    public void handleCallback(ASRListener listener, String sn, int snIndex, int decodeType, String name, String param) {
        handleCallback(listener, sn, snIndex, decodeType, name, param, null, 0, 0);
    }

    public void handleCallback(ASRListener listener, String sn, int snIndex, int decodeType, String name, String param,
                               byte[] data, int offset, int length) {
        handleCallback(listener, sn, snIndex, decodeType, name, param, data, offset, length, false);
    }

    /**
     * @param vip 是否为重要回调，如由错误触发的asr.finish回调
     */
    public void handleCallback(ASRListener listener, String sn, int snIndex, int decodeType, String name, String param,
                               byte[] data, int offset, int length, boolean vip) {
        LogUtil.d(TAG, "name: " + name + ", sn: " + sn + ", snIndex: " + snIndex + ", params: " + param
            + ", data len: " + (data == null ? 0 : data.length) + ", offset: " + offset + ", length: " + length + ", vip: " + vip);
        // Read before the switch; branches that may create the record look it up again after
        // addAsrRecord, because this value is null for a new sn.
        AsrData asrData = mAsrRecordMap.get(sn);
        switch (name) {
            case TYPE_OPTIONAL_ASR_CANCEL:
                // With no caller param, the record's sn and snIndex are sent instead; with no
                // record, the empty or null param is forwarded as it is.
                if (!TextUtils.isEmpty(param) || asrData == null) {
                    listener.onEvent(name, param, data, offset, length, vip);
                } else {
                    listener.onEvent(name, asrData.getBaseParams().toString(), data, offset, length, vip);
                }
                break;

            case TYPE_OPTIONAL_ASR_REJECT:
                // asr.reject is never forwarded to the listener; its fields are only stored so
                // that asr.end can attach them to the final result. An unknown sn or a param that
                // is not JSON leaves every record unchanged.
                if (null != asrData) {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        asrData.updateRefuseInfo(
                                jsonObject.optInt("asr_reject", 0),
                                jsonObject.optString("reject_type"),
                                jsonObject.optString("state"),
                                jsonObject.optString("asr_result"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.printVoiceLog(TAG, e);
                    }
                }
                break;

            case TYPE_REQUIRED_ASR_READY:
                // The upload manager is told before the listener.
                AsrUploadManager.getInstance().onAsrReady(sn);
                listener.onEvent(name, param, data, offset, length, vip);
                break;

            case TYPE_REQUIRED_ASR_BEGIN:
                // begin is delivered at most once per sn. If a partial, end, error or finish
                // already sent a begin through trySendBegin, a real begin arriving later is
                // dropped.
                addAsrRecord(name, sn, snIndex, decodeType, "", -1);
                asrData = mAsrRecordMap.get(sn);
                if (asrData != null && !asrData.mIsSentBegin) {
                    listener.onEvent(name, param, data, offset, length, vip);
                    asrData.mIsSentBegin = true;
                }
                break;

            case TYPE_OPTIONAL_ASR_PARTIAL:
                addAsrRecord(name, sn, snIndex, decodeType, "", 0);
                asrData = mAsrRecordMap.get(sn);
                // A partial that comes before begin first causes a begin with flag=append, so the
                // listener never sees a partial before begin; partials themselves are forwarded
                // each time with no deduplication.
                trySendBegin(listener, asrData);
                listener.onEvent(name, param, data, offset, length, vip);
                break;


            case TYPE_REQUIRED_ASR_START:
                // A new session drops every record, then registers the starting sn, so its later
                // begin finds mIsSentBegin false.
                clearAllSn();
                addAsrRecord(name, sn, snIndex, decodeType, "" , -1);
                break;

            case TYPE_REQUIRED_ASR_END:
                addAsrRecord(name, sn, snIndex, decodeType, param, -1);
                asrData = mAsrRecordMap.get(sn);
                trySendBegin(listener, asrData);
                JSONObject extraResult = new JSONObject();
                JSONObject extraData = new JSONObject();
                // If param is not JSON, extraResult stays empty and this stays true, so no
                // final-result partial is sent and asr.end carries only sn and snIndex.
                boolean isSendedResult = true;
                try {
                    extraResult = new JSONObject(param);
                    JSONArray jsonArray = extraResult.optJSONArray("results_recognition");
                    String source = extraResult.optString("source");
                    // True when there are no recognition results. For example, results_recognition
                    // ["hi"] gives false, which leads to the final_result partial below.
                    isSendedResult = jsonArray == null || jsonArray.length() == 0;
                    // asr.finish reads error and origin_result from this saved param to pick its
                    // own params.
                    if ("0xf1".equals(source) && asrData != null) {
                        asrData.m241Params = param; //241后续需要设置为最终结果
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.printVoiceLog(TAG, e);
                }
                // Only the error field of the engine's end param reaches the listener's asr.end,
                // merged onto the record's sn and snIndex.
                JsonUtil.safePut(extraData, "error", extraResult.opt("error"));
                // When results exist, they are sent again as an asr.partial with result_type
                // final_result. It carries the stored reject info, and reject values found in
                // origin_result replace the stored ones.
                if (!isSendedResult && asrData != null) {
                    JsonUtil.safePut(extraResult, "asr_reject", asrData.mIsRefuse);
                    JsonUtil.safePut(extraResult, "reject_type", asrData.mRejectType);
                    JsonUtil.safePut(extraResult, "state", asrData.mRefuseState);
                    JsonUtil.safePut(extraResult, "asr_result", asrData.mRefuseResult);
                    JSONObject originResult = extraResult.optJSONObject("origin_result");
                    if (null != originResult) {
                        if (originResult.has("asr_reject")) {
                            JsonUtil.safePut(extraResult, "asr_reject", originResult.optInt("asr_reject", -1));
                        }
                        if (originResult.has("reject_type")) {
                            JsonUtil.safePut(extraResult, "reject_type", originResult.optString("reject_type"));
                        }
                    }
                    JsonUtil.safePut(extraResult, "result_type", "final_result");

                    // Sent before asr.end so that the listener receives the final text first.
                    listener.onEvent(TYPE_OPTIONAL_ASR_PARTIAL, extraResult.toString(), null, 0, 0);
                    asrData.mFinalResultParams = extraResult.toString();
                }
                // asr.end goes out once per sn; the merged param is kept in mEndParams, which
                // finish only logs.
                if (asrData != null && !asrData.mIsSentEnd) {
                    String endParam = JsonUtil.mergeJsonStr(asrData.getBaseParams(), extraData);
                    listener.onEvent(name, endParam, data, offset, length, vip);
                    asrData.mIsSentEnd = true;
                    asrData.mEndParams = endParam;
                }
                // The upload manager hears about end only when snIndex is 1.
                if (snIndex == 1) {
                    AsrUploadManager.getInstance().onAsrEnd(sn);
                }
                break;
            case TYPE_REQUIRED_ASR_FINISH:
            {
                // A missing begin or end is sent first, so finish always follows them for a known
                // record.
                addAsrRecord(name, sn, snIndex, decodeType, "", -1);
                asrData = mAsrRecordMap.get(sn);
                trySendBegin(listener, asrData);
                trySendEnd(listener, asrData);
                if (asrData == null) {
                    LogUtil.es(TAG, "TYPE_REQUIRED_ASR_FINISH asrData is null!");
                } else {
                    // Buffered type 0 payloads are replayed as partials before finish, each with
                    // its whole stored array from offset 0; the stored offset and length are not
                    // used here.
                    int dataSize = asrData.mDcsData.size();
                    if (dataSize > 0) {
                        for (int index = 0; index < dataSize; index ++) {
                            ASRMutiplyProcManager.ByteResult result = asrData.mDcsData.get(index);
                            if (result.mData != null) {
                                listener.onEvent(TYPE_OPTIONAL_ASR_PARTIAL, result.mParam, result.mData, 0, result.mData.length);
                            } else {
                                listener.onEvent(TYPE_OPTIONAL_ASR_PARTIAL, result.mParam, result.mData, 0, 0);
                            }
                        }
                    }
                    JSONObject finalResultObj = new JSONObject();
                    try {
                        // If param is not JSON, finalResultObj stays empty, and the finish params
                        // then come only from the saved end param or the generated result.
                        finalResultObj = new JSONObject(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.printVoiceLog(TAG, e);
                    }
                    String error241Param = asrData.m241Params;
                    String endParam = asrData.mEndParams;
                    JSONObject error241JsonObj = JsonUtil.parseFromStr(error241Param);
                    JSONObject originResult = null;
                    int error = -1;
                    if (error241JsonObj != null) {
                        error = error241JsonObj.optInt("error");
                        originResult = error241JsonObj.optJSONObject("origin_result");
                        if (null != originResult) {
                            // is_false_wakeup is copied from the saved origin_result, or -1 when
                            // that key is absent.
                            JsonUtil.safePut(finalResultObj, "is_false_wakeup", originResult.optInt("is_false_wakeup", -1));
                        }
                    }
                    LogUtil.d(TAG, "error: " + error + ", 241Params: " + error241Param + ", endParams: " + endParam);
                    boolean isTriggeredByError = false;
                    // An error other than 0 or -3017 in the saved end param marks finish as caused
                    // by an error, and the saved param merged with the finish param goes out with
                    // vip true. For example, error 0 instead gives a generated success result
                    // merged with the finish param, with vip false.
                    if (error != 0 && error != -3017) {
                        error241Param = JsonUtil.mergeJsonStr(error241Param, finalResultObj);
                        isTriggeredByError = true;
                    } else {
                        error241Param = generateEndResult(sn, error);
                        error241Param = JsonUtil.mergeJsonStr(error241Param, finalResultObj);
                    }
                    // 加asrData.mIsSentFinish判断，防止重复FINISH回调
                    if (!asrData.mIsSentFinish) {
                        listener.onEvent(name, error241Param, null, 0, 0, isTriggeredByError);
                        asrData.mIsSentFinish = true;
                    }
                    // Pruning runs after every finish, whether or not this call sent it.
                    clearItem(sn, snIndex);
                }
                break;
            }
            case TYPE_OPTIONAL_ASR_ERROR:
                // begin and end are sent first if missing. The error is forwarded every time, even
                // after a finish, and a finish reusing the error param follows only once per sn.
                addAsrRecord(name, sn, snIndex, decodeType, "", -1);
                asrData = mAsrRecordMap.get(sn);
                trySendBegin(listener, asrData);
                trySendEnd(listener, asrData);

                listener.onEvent(name, param, data, offset, length, vip); // 此处需要先发送error，后发送finish
                if (asrData == null || !asrData.mIsSentFinish) { // 加asrData.mIsSentFinish判断，防止重复FINISH回调
                    listener.onEvent(TYPE_REQUIRED_ASR_FINISH, param, null, 0, 0);
                    if (asrData != null) {
                        asrData.mIsSentFinish = true;
                    }
                }
                clearItem(sn, snIndex);
                break;
            case TYPE_REQUIRED_ASR_EXIT:
                // Each record still lacking finish receives whatever begin, end and finish it has
                // not had, all with flag=append. Here finish takes getFinshParams, chosen by
                // decode type. Then exit is forwarded, the upload manager is told, and the map is
                // emptied.
                Set<String> snAll = mAsrRecordMap.keySet();
                for (String key : snAll) {
                    asrData = mAsrRecordMap.get(key);
                    if (asrData != null && !asrData.mIsSentFinish) {
                        trySendBegin(listener, asrData);
                        trySendEnd(listener, asrData);
                        trySendFinish(listener, asrData);
                    }
                }
                listener.onEvent(name, param, data, offset, length, vip);
                AsrUploadManager.getInstance().onAsrExit(sn);
                clearAllSn();
                break;

            default:
                // Unknown names are forwarded without reading or changing any record.
                listener.onEvent(name, param, data, offset, length, vip);
                break;
        }

    }

    /**
     * 记录过多时清理较早的sn记录，保留当前sn
     */
    private void clearItem(String sn, int snIndex) {
        // Runs only with more than 20 records and the current snIndex above 20. For example,
        // snIndex 30 gives maxClearIndex 10, so only records with snIndex 10 or lower, including
        // -1, are candidates.
        if (mAsrRecordMap != null && mAsrRecordMap.size() > 20 && !TextUtils.isEmpty(sn) && snIndex > 20) {
            int maxClearIndex = snIndex - 20;
            for (String key : mAsrRecordMap.keySet()) {
                AsrData asrData = mAsrRecordMap.get(key);
                if (asrData != null && !sn.equals(key) && asrData.mSnIndex <= maxClearIndex) {
                    // A candidate goes if its finish was sent, or in any case while the map holds
                    // over 50; the current sn is never removed.
                    if (mAsrRecordMap.size() > 50 || asrData.mIsSentFinish) {
                        LogUtil.i(TAG, "clearItem sn: " + key);
                        mAsrRecordMap.remove(key);
                    }
                    // Stops as soon as 20 or fewer remain; the ConcurrentHashMap key set iterator
                    // allows removals during the loop.
                    if (mAsrRecordMap.size() <= 20) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * generate asr.end result
     */
    private String generateEndResult(String sn, int error) {
        String desc = "Speech Recognize success.";
        // The default description is the success text; the overload also sets it whenever error is
        // 0.
        return generateEndResult(sn, error, desc);
    }

    /**
     * generate asr.end result
     */
    private String generateEndResult(String sn, int error, String desc) {
        // Builds {error, desc, origin_result:{sn, err_no:0, error:desc}}, where err_no is 0
        // whatever error is; for error -3017, desc stays the text passed in.
        if (error == 0) {
            desc = "Speech Recognize success.";
        }
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("error", error);
        resultMap.put("desc", desc);
        HashMap<String, Object> submap = new HashMap<>();
        submap.put("sn", sn);
        submap.put("err_no", 0);
        submap.put("error", desc);
        JSONObject originJson = new JSONObject(submap);
        resultMap.put("origin_result", originJson);
        JSONObject resultJson = new JSONObject(resultMap);
        return resultJson.toString();
    }

    /**
     * generate asr.error
     */
    private String generateErrorResult(int whichStep, String sn, int snIndex) throws Exception {
        String stepDesc = AsrError.getDescFromCode(whichStep);
        // Integer division gives the main code, for example 3101 gives 3 and 10012 gives 10, the
        // same pairs that getFinshParams writes.
        int error = whichStep / 1000;
        JSONObject resultJson = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("sn", sn);
        paramsJson.put("snIndex", snIndex);
        paramsJson.put("error", error);
        paramsJson.put("desc", stepDesc);
        paramsJson.put("sub_error", whichStep);
        resultJson.put("origin_result", paramsJson);
        resultJson.put("error", error);
        resultJson.put("desc", stepDesc);
        resultJson.put("sub_error", whichStep);
        return resultJson.toString();
    }

    /**
     * Sends ready, begin, end and finish in that order with the same params, and exit too when
     * isException is true; it neither checks nor updates any record.
     */
    public void sendAllCallback(ASRListener listener, String params, boolean isException) {
        listener.onEvent(TYPE_REQUIRED_ASR_READY, params, null, 0, 0);

        listener.onEvent(TYPE_REQUIRED_ASR_BEGIN, params, null, 0, 0);

        listener.onEvent(TYPE_REQUIRED_ASR_END, params, null, 0, 0);

        listener.onEvent(TYPE_REQUIRED_ASR_FINISH, params, null, 0, 0);

        if (isException) {
            listener.onEvent(TYPE_REQUIRED_ASR_EXIT, params, null, 0, 0);
        }
    }

    /**
     * Stores the same reject fields as the asr.reject event, from direct values; an sn with no
     * record is ignored, so this must follow the event that created the record.
     */
    public void handleReject(String sn, int isRefuse, String rejectType, String refuseState, String refuseResult) {
        AsrData asrData = mAsrRecordMap.get(sn);
        if (null == asrData) {
            return;
        }
        asrData.updateRefuseInfo(isRefuse, rejectType, refuseState, refuseResult);
    }

    /**
     * Returns 1 after sending a begin with sn, snIndex and flag=append and setting mIsSentBegin,
     * otherwise 0; a null listener or record sends nothing.
     */
    private int trySendBegin(ASRListener listener, AsrData asrData) {
        int result = 0;
        if (listener != null && asrData != null && !asrData.mIsSentBegin) {
            JSONObject jsonObject = asrData.getBaseParams();
            addFlag(jsonObject);
            listener.onEvent(TYPE_REQUIRED_ASR_BEGIN, jsonObject.toString(), null, 0, 0);
            asrData.mIsSentBegin = true;
            result = 1;
        }
        return result;
    }

    /**
     * Same pattern as trySendBegin for asr.end, setting mIsSentEnd; the synthesized end has no
     * error field.
     */
    private int trySendEnd(ASRListener listener, AsrData asrData) {
        int result = 0;
        if (listener != null && asrData != null && !asrData.mIsSentEnd) {
            JSONObject jsonObject = asrData.getBaseParams();
            addFlag(jsonObject);
            listener.onEvent(TYPE_REQUIRED_ASR_END, jsonObject.toString(), null, 0, 0);
            asrData.mIsSentEnd = true;
            result = 1;
        }
        return result;
    }

    /**
     * Same pattern for asr.finish, but with getFinshParams, so the appended finish carries an
     * error chosen by decode type.
     */
    private int trySendFinish(ASRListener listener, AsrData asrData) {
        int result = 0;
        if (listener != null && asrData != null && !asrData.mIsSentFinish) {
            JSONObject jsonObject = asrData.getFinshParams();
            addFlag(jsonObject);
            listener.onEvent(TYPE_REQUIRED_ASR_FINISH, jsonObject.toString(), null, 0, 0);
            asrData.mIsSentFinish = true;
            result = 1;
        }
        return result;
    }

    /**
     * 为补发的回调添加flag=append标记
     * @param jsonObject
     */
    private JSONObject addFlag(JSONObject jsonObject) {
        try {
            // Changes the given object in place and returns it, so the callers above can ignore
            // the return value.
            jsonObject.put("flag", "append");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.printVoiceLog(TAG, e);
        }
        return jsonObject;
    }

    public void clearAllSn() {
        // Drops every record with its sent flags, so an sn used again afterwards starts with
        // nothing sent.
        mAsrRecordMap.clear();
    }

    /**
     * Returns "" unless sn has at least 10 characters and a hyphen; then it returns the whole sn
     * if there is no underscore, otherwise the text before the first one. For example,
     * "abcd-efgh-1_2" gives "abcd-efgh-1".
     */
    private String getSnPrefix(String sn) {
        String result = "";
        if (!TextUtils.isEmpty(sn) && sn.length() >= 10 && sn.contains("-")) {
            if (!sn.contains("_")) {
                return sn;
            }
            String[] temps = sn.split("_");
            result = temps[0];
        }
        return result;
    }

    /**
     * Per-sn state whose public fields the manager reads and writes directly.
     */
    private static class AsrData {
        public String mSn;
        public int mSnIndex = -1;
        public int mDecodeType = 0;
        public int mIsValid = -1;

        /**
         * Each sent flag is set only by the manager and never reset; a fresh state comes only from
         * a new record.
         */
        public boolean mIsSentBegin;
        public boolean mIsSentEnd;
        public boolean mIsSentFinish;

        // callback params
        public String m241Params;
        /**
         * Merged param of the asr.end actually sent; at finish it is only logged.
         */
        public String mEndParams;
        public String mFinalResultParams;

        // reject info
        public int mIsRefuse = -1;
        /**
         * Filled by updateRefuseInfo and read when asr.end builds the final-result partial;
         * mIsRefuse stays -1 until then.
         */
        public String mRejectType;
        public String mRefuseState;
        public String mRefuseResult;

        public String mSentLatestCallbackName;

        /**
         * mDcsData holds type 0 payloads replayed at finish; payloads of other types go to
         * mTtsData.
         */
        public ArrayList<ASRMutiplyProcManager.ByteResult> mDcsData = new ArrayList<>();
        public ArrayList<ASRMutiplyProcManager.ByteResult> mTtsData = new ArrayList<>();

        public AsrData(String sn) {
            mSn = sn;
        }

        public AsrData(String sn,int snIndex, int decodeType) {
            mSn = sn;
            mSnIndex = snIndex;
            mDecodeType = decodeType;
        }

        public void updateData(int type, String param, byte[] data, int offset, int length) {
            // Null or empty data is ignored; otherwise the whole array is copied regardless of
            // offset and length, which are stored alongside, so later changes by the caller do not
            // affect it.
            if (data != null && data.length > 0) {
                ASRMutiplyProcManager.ByteResult byteResult = new ASRMutiplyProcManager.ByteResult();
                byteResult.mParam = param;
                byteResult.mOffset = offset;
                byteResult.mLength = length;
                byteResult.mData = new byte[data.length];
                System.arraycopy(data, 0, byteResult.mData, 0, data.length);
                if (type == 0) {
                    mDcsData.add(byteResult);
                } else {
                    mTtsData.add(byteResult);
                }
            }
        }

        public void updateRefuseInfo(int isRefuse, String rejectType, String refuseState, String refuseResult) {
            mIsRefuse = isRefuse;
            mRejectType = rejectType;
            mRefuseState = refuseState;
            mRefuseResult = refuseResult;
        }

        public JSONObject getBaseParams() {
            // A new object on each call, so adding flag or error to it never changes the record.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sn", mSn);
                jsonObject.put("snIndex", mSnIndex);
            } catch (Exception e) {
                LogUtil.es(TAG, "getBaseParams exception!");
                LogUtil.printVoiceLog(TAG, e);
            }
            return jsonObject;
        }

        public JSONObject getFinshParams() {
            JSONObject jsonObject = new JSONObject();
            try {
                // Decode types 1 and 5 get error 10 with sub_error 10012, and all others get 3
                // with sub_error 3101; sn and snIndex are merged in after.
                if (mDecodeType == 1 || mDecodeType == 5) {
                    jsonObject.put("error", 10);
                    jsonObject.put("sub_error", 10012);
                    jsonObject.put("desc", AsrError.getDescFromCode(10012));
                } else {
                    jsonObject.put("error", 3);
                    jsonObject.put("sub_error", 3101);
                    jsonObject.put("desc", AsrError.getDescFromCode(3101));
                }
            } catch (Exception e) {
                LogUtil.es(TAG, "getBaseParams exception!");
                LogUtil.printVoiceLog(TAG, e);
            }
            return JsonUtil.mergeJsonObj(jsonObject, getBaseParams());
        }
    }
}
