/*
 * Tracks ASR sessions, each keyed by an sn string, so that their results can be called back in
 * order. addASRMutiplyResult records each incoming packet in two structures kept in step: an
 * ordered list of per-sn entries and a map from sn to the collected text, DCS bytes and TTS bytes.
 * Callers then query or set per-sn flags for begin and end callbacks and online or offline
 * completion. getASRMutiplyResultSn(int, int) hands out batches of entries and marks them
 * consumed. removeASRMutiplyResult drops an sn and remembers it so later packets for that sn are
 * refused.
 */
package com.baidu.speech.asr;

import android.text.TextUtils;

import com.baidu.speech.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in one instance obtained through getInstance, so every caller shares the same sn
 * list, map and removal memory.
 */
public class ASRMutiplyProcManager {

    private static final String TAG = "ASRMutiplyProcManager";
    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static ASRMutiplyProcManager mInstance;

    //标记asr sn index,便于顺序回调
    private int mCurrentAsrIndex;
    /**
     * Entries in arrival order, one per sn; positions in this list are what
     * needReturnASRMutiplyResult returns and what getASRMutiplyResultSn(int, int) batches over.
     */
    private ArrayList<ASRSnResult> mSnList;
    /**
     * Removed sns; addASRMutiplyResult and needCallbackFinished check it, and
     * clearASRMutiplyResults does not empty it, so a removed sn stays refused after a clear.
     */
    private ArrayList<String> mRemoveList;
    /**
     * Insertion position for the next removed sn, cycling through 0 to 99.
     */
    private int mRemoveIndex;
    /**
     * Holds the same sns as mSnList; add and remove update both together.
     */
    private HashMap<String, ASRMutiplyResult> mASRMutiplyResultMap =
            new HashMap<String, ASRMutiplyResult>();

    private ASRMutiplyProcManager() {
        this.mCurrentAsrIndex = -1;
        this.mSnList = new ArrayList<ASRSnResult>();
        this.mRemoveList = new ArrayList<String>();
        this.mRemoveIndex = 0;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ASRMutiplyProcManager getInstance() {
        if (mInstance == null) {
            mInstance = new ASRMutiplyProcManager();
        }
        return mInstance;
    }

    /**
     * One binary packet; mData holds a copy of the caller's whole array, while mOffset and mLength
     * are kept as given.
     */
    public static class ByteResult {
        public String mParam;
        public byte[] mData;
        public int mLength;
        public int mOffset;
    }

    /**
     * mEnableUse goes from -1 to 1 when a final result or error arrives for an existing sn, and to
     * 0 once the entry is handed out by getASRMutiplyResultSn(int, int); 0 makes later packets for
     * that sn return -1.
     */
    public static class ASRSnResult {
        public String mSn;
        public int mSnIndex;
        public int mEnableUse; //0 enable false, 1 enable true, -1 before init value

        ASRSnResult(String sn, int index) {
            mSn = sn;
            mSnIndex = index;
            mEnableUse = -1;
        }
    }

    /**
     * Collected output for one sn, plus flags that record which callbacks have already been made
     * for it.
     */
    public static class ASRMutiplyResult {

        public static final int BEGINTYPE = 0;
        public static final int ENDTYPE = 1;
        public static final int DCS_DATA_TYPE = 0;
        public static final int TTS_DATA_TYPE = 1;
        //asr 结果, 没有字段时为null
        public String mAsrData;
        //dcs 数据
        public ArrayList<ByteResult> mDcsData = new ArrayList<ByteResult>();
        //tts 数据
        public ArrayList<ByteResult> mTtsData = new ArrayList<ByteResult>();
        public int mAsrRefuse;
        public String mAsrRejectType;
        public String mAsrRefuseState;
        public String mAsrBest;
        /**
         * Set to 1 through the flag overload of appendResult; needBeginCallBack and
         * needEndCallBack report true until the flag is 1.
         */
        public int mAsrBeginCallback;
        public int mAsrEndCallback;
        /**
         * Not set in this class; values above 0 mean finished, so the default 0 means not finished
         * in needCallbackFinished and bothFinished.
         */
        public int mOnlineFinish;
        public int mOfflineFinish;

        /**
         * 初始化一个ASRMutiplyResult对象
         */
        public ASRMutiplyResult(String asrData, int type, String param, byte[] data, int offset, int length) {
            // The first ASR text is stored wrapped as a one-element JSON array. Later texts merged
            // through appendResult are wrapped the same way.
            if (!TextUtils.isEmpty(asrData)) {
                try {
                    JSONArray jsonArrayAsrResult = new JSONArray();
                    // Invalid JSON is caught and logged, which leaves mAsrData null while still
                    // storing any bytes below.
                    jsonArrayAsrResult.put(0, new JSONObject(asrData));
                    mAsrData = jsonArrayAsrResult.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.printVoiceLog(TAG, e);
                }
            }
            //byte type =0， dcs 数据；type=1: tts数据
            if (data != null && data.length > 0) {
                ByteResult item = new ByteResult();
                item.mParam = param;
                item.mOffset = offset;
                item.mLength = length;
                // The whole array is copied regardless of offset and length, so later changes to
                // the caller's buffer do not affect the stored packet.
                item.mData = new byte[data.length];
                System.arraycopy(data, 0, item.mData, 0, data.length);
                // A type other than 0 or 1 stores no bytes here, whereas appendResult files any
                // non-zero type as TTS.
                if (type == DCS_DATA_TYPE) {
                    mDcsData.add(item);
                } else if (type == TTS_DATA_TYPE) {
                    mTtsData.add(item);
                }
            }
            mAsrBeginCallback = 0;
            mAsrEndCallback = 0;
        }

        /**
         * Does nothing when result is null; a non-empty text replaces the stored mAsrData instead
         * of adding to it, while bytes are added to the DCS or TTS list.
         */
        public static void appendResult(ASRMutiplyResult result, String asrData, int type,
                                        String param, byte[] data, int offset, int length) {

            if (!TextUtils.isEmpty(asrData)) {
                if (result != null) {
                    try {
                        result.mAsrData = new JSONArray().put(new JSONObject(asrData)).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.printVoiceLog(TAG, e);
                    }
                }
            }
            //byte type =0， dcs 数据；其他: tts数据
            if (result != null && data != null && data.length > 0) {
                ByteResult item = new ByteResult();
                item.mParam = param;
                item.mOffset = offset;
                item.mLength = length;
                item.mData = new byte[data.length];
                System.arraycopy(data, 0, item.mData, 0, data.length);
                // Any type other than DCS_DATA_TYPE, such as 2, lands in the TTS list.
                if (type == DCS_DATA_TYPE) {
                    result.mDcsData.add(item);
                } else {
                    result.mTtsData.add(item);
                }
            }
        }

        /**
         * Overwrites all four rejection fields at once; a null result is ignored.
         */
        public static void appendResult(ASRMutiplyResult result, int asrRefuse, String asrRejectType,
                                        String asrRefuseState, String asrBest) {
            if (result != null) {
                result.mAsrRefuse = asrRefuse;
                result.mAsrRejectType = asrRejectType;
                result.mAsrRefuseState = asrRefuseState;
                result.mAsrBest = asrBest;
            }
        }

        /**
         * @param type   0:begin, 1: end
         */
        public static void appendResult(ASRMutiplyResult result, int flag, int type, String sn) {
            if (result != null) {
                // Only type 0 sets the begin flag; every other value sets the end flag.
                if (type == BEGINTYPE) {
                    result.mAsrBeginCallback = flag;
                    LogUtil.d(TAG, "sn=" + sn + ", setASRMutiplyResultBeginCallBack = 1");
                } else {
                    result.mAsrEndCallback = flag;

                    LogUtil.d(TAG, "sn=" + sn + "," + "setASRMutiplyResultEndCallBack = 1");
                }
            } else {
                // Reached when the sn has no entry in the map, for example after it was removed.
                LogUtil.d(TAG, "appendResult result == null");

                LogUtil.d(TAG, "sn ," + "setASRMutiplyResultEndCallBack = 1 fail!");
            }
        }
    }

    /**
     * 添加ASR包，并判断mSnList及ASRMultiplyResult是否已被清除，已被清除返回-1，未清除保存ASR包，并返回1/0
     *
     * @return 未清除保存ASR数据返回1或0，已被清除返回-1
     */
    public int addASRMutiplyResult(String sn, int index, String asrData, int type,
                                    String param, byte[] data, int offset, int length) {
        LogUtil.d(TAG, "mCurrentAsrIndex=" + mCurrentAsrIndex);
        LogUtil.d(TAG, "snIndex=" + index);
        // Packets older than the last finished index are dropped; with mCurrentAsrIndex = 3, index
        // 2 returns -1 while index 3 continues.
        if (mCurrentAsrIndex > index) {
            return -1;
        }
        ASRSnResult asrSnResultIndex = null;
        int resultIndex = -1;
        // Linear search by sn; resultIndex stays -1 when the sn is new.
        for (int i = 0; i < mSnList.size(); i++) {
            asrSnResultIndex = mSnList.get(i);
            if (asrSnResultIndex.mSn.equals(sn)) {
                resultIndex = i;
                break;
            }
        }
        LogUtil.i(TAG, "index=" + resultIndex);
        if (asrSnResultIndex != null && resultIndex > -1) {
            LogUtil.i(TAG, "aSRSnResultIndex.mSn=" + asrSnResultIndex.mSn);
            // An sn already handed out by getASRMutiplyResultSn(int, int) takes no more packets.
            if (asrSnResultIndex.mEnableUse == 0) {
                return -1;
            }
        }

        if (resultIndex == -1) {
            LogUtil.i(TAG, "add query sn");
            // A new sn whose first packet has a non-zero type needs an index strictly above
            // mCurrentAsrIndex; with mCurrentAsrIndex = 3, a type 1 packet at index 3 returns -1,
            // but a type 0 packet at index 3 is accepted.
            if (type != 0) {
                if (mCurrentAsrIndex >= index) {
                    return -1;
                }
            }
            // Without this check, a late packet for a removed sn would recreate its entry.
            if (mRemoveList.contains(sn)) { //exist remove list
                return -1;
            }
            LogUtil.i(TAG, "sn successfully added");

            ASRSnResult item = new ASRSnResult(sn, index);
            mSnList.add(item);

            ASRMutiplyResult result = new ASRMutiplyResult(asrData, type, param, data, offset, length);
            mASRMutiplyResultMap.put(sn, result);

            // change mCurrentAsrIndex when asr final and request fail
            if (!TextUtils.isEmpty(asrData)) {
                try {
                    JSONObject object = new JSONObject(asrData);
                    String resultType = object.optString("result_type");
                    int errorCode = object.optInt("error");
                    // optInt gives 0 when "error" is absent, so only a final_result or a non-zero
                    // error advances mCurrentAsrIndex, which then blocks older indexes.
                    if ((!TextUtils.isEmpty(resultType) && "final_result".equals(resultType)) ||
                            errorCode != 0) {
                        if (mCurrentAsrIndex < index) {
                            mCurrentAsrIndex = index;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.printVoiceLog(TAG, e);
                }
            }

            return 1;
        } else { //update query sn；
            // Existing sn: the packet is merged into the stored result, and 0 is returned instead
            // of 1.
            if (resultIndex > -1) {
                ASRMutiplyResult result = mASRMutiplyResultMap.get(sn);
                if (!TextUtils.isEmpty(asrData)) {
                    try {
                        JSONObject object = new JSONObject(asrData);
                        String resultType = object.optString("result_type");
                        int errorCode = object.optInt("error");
                        // A text packet for an existing sn is stored only if it is final or
                        // carries an error; partial texts, together with any bytes in the same
                        // call, are not stored.
                        if ((!TextUtils.isEmpty(resultType) && "final_result".equals(resultType)) ||
                                (errorCode) != 0) {
                            if (mCurrentAsrIndex < index) {
                                mCurrentAsrIndex = index;
                            }
                            if (asrSnResultIndex != null) {
                                asrSnResultIndex.mEnableUse = 1;
                            }
                            ASRMutiplyResult.appendResult(result, asrData, type, param, data, offset, length);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.printVoiceLog(TAG, e);
                    }
                } else {
                    // A packet without text is stored as bytes only, and mCurrentAsrIndex is left
                    // unchanged.
                    ASRMutiplyResult.appendResult(result, asrData, type, param, data, offset, length);
                }
            } else {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Returns true when the online (type 0) or offline (any other type) finish flag is not above
     * 0, or when the sn is unknown and was never removed.
     */
    public boolean needCallbackFinished(String sn, int type) {
        ASRMutiplyResult result = mASRMutiplyResultMap.get(sn);
        // The removal list separates an sn that was removed, which gets false, from one that was
        // never added, which gets true.
        if (result == null) { //earlier is removed
            LogUtil.d(TAG, "result.is null sn =" + sn);
            if (mRemoveList.contains(sn)) { //exist remove list
                LogUtil.d(TAG, "mRemoveList contains sn =" + sn);
                return false;
            }
            return true;
        }

        LogUtil.d(TAG, "result.mOnlineFinish "
                + result.mOnlineFinish + "mOfflineFinish  = " + result.mOfflineFinish + "sn = " + sn);
        if (type == 0) { // online
            if (result.mOnlineFinish <= 0) {
                return true;
            } else {
                return false;
            }
        } else { // ofline
            if (result.mOfflineFinish <= 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * True only when the sn still has a result and both finish flags are above 0; an unknown sn
     * gives false.
     */
    public boolean bothFinished(String sn) {
        ASRMutiplyResult result = mASRMutiplyResultMap.get(sn);
        if (result == null) { //earlier is removed
            LogUtil.d(TAG, "result.is null sn =" + sn);
            return false;
        }
        LogUtil.d(TAG, "result.mOnlineFinish "
                + result.mOnlineFinish + "mOfflineFinish  = " + result.mOfflineFinish + "sn = " + sn);
        return result.mOfflineFinish > 0 && result.mOnlineFinish > 0;
    }

    /**
     * Resets the index so any index is accepted again; the removal list and mRemoveIndex are kept.
     */
    public void clearASRMutiplyResults() {
        mSnList.clear();
        mASRMutiplyResultMap.clear();
        mCurrentAsrIndex = -1;
    }

    /**
     * Looks up the sn's result; appendResult ignores the call if the sn has none.
     */
    public void addASRMutiplyResultRefuse(String sn, int asrRefuse, String asrRejectType, String asrRefuseState, String asrBest) {
        ASRMutiplyResult result = mASRMutiplyResultMap.get(sn);
        ASRMutiplyResult.appendResult(result, asrRefuse, asrRejectType, asrRefuseState, asrBest);
    }

    /**
     * Marks the begin callback as done; a missing sn is only logged inside appendResult.
     */
    public void setASRMutiplyResultBeginCallBack(String sn) {
        ASRMutiplyResult result = mASRMutiplyResultMap.get(sn);
        LogUtil.d(TAG, "sn=" + sn + "," + "setASRMutiplyResultBeginCallBack = 1");
        ASRMutiplyResult.appendResult(result, 1, ASRMutiplyResult.BEGINTYPE, sn);
    }

    public void setASRMutiplyResultEndCallBack(String sn) {
        ASRMutiplyResult result = mASRMutiplyResultMap.get(sn);
        LogUtil.d(TAG, "sn=" + sn + "|" + "setASRMutiplyResultEndCallBack = 1");
        ASRMutiplyResult.appendResult(result, 1, ASRMutiplyResult.ENDTYPE, sn);
    }

    /**
     * Reports only whether the sn currently has a result; the callback flags are just logged.
     */
    public boolean localVadBeginAdded(String sn) {
        ASRMutiplyResult result = mASRMutiplyResultMap.get(sn);
        if (result == null) {
            return false;
        }
        LogUtil.d(TAG, "localVadBeginAdded=" + result.mAsrEndCallback + ","
                + "result.mAsrBeginCallback=" + result.mAsrBeginCallback);
        return true;
    }

    /**
     * True only when the sn has a result whose begin flag is not yet 1; an unknown sn gives false.
     */
    public boolean needBeginCallBack(String sn) {
        ASRMutiplyResult result = mASRMutiplyResultMap.get(sn);

        if (result != null && result.mAsrBeginCallback != 1) {
            LogUtil.d(TAG, "133 result.mAsrEndCallback=" + result.mAsrEndCallback + ","
                    + "result.mAsrBeginCallback=" + result.mAsrBeginCallback);
            return true;
        }
        if (result != null) {
            LogUtil.d(TAG, "13 result.mAsrEndCallback=" + result.mAsrEndCallback + ","
                    + "result.mAsrBeginCallback=" + result.mAsrBeginCallback);
        }
        LogUtil.d(TAG, "131 result.mAsrEndCallback=");
        return false;
    }

    /**
     * Same rule as needBeginCallBack, applied to the end flag.
     */
    public boolean needEndCallBack(String sn) {
        ASRMutiplyResult result = mASRMutiplyResultMap.get(sn);

        if (result != null && result.mAsrEndCallback != 1) {
            LogUtil.d(TAG, "132 result.mAsrEndCallback=" + result.mAsrEndCallback + ","
                    + "result.mAsrBeginCallback=" + result.mAsrBeginCallback);
            return true;
        }
        if (result == null) {
            LogUtil.d(TAG, "result=" + result);
        } else {
            LogUtil.d(TAG, "result.mAsrEndCallback=" + result.mAsrEndCallback + ","
                    + "result.mAsrBeginCallback=" + result.mAsrBeginCallback);
        }
        return false;
    }

    /**
     * Returns the sn's position in mSnList, or -1 when it is absent or already consumed
     * (mEnableUse 0).
     */
    public int needReturnASRMutiplyResult(String sn, int index) {
        int result = -1;
        int enableUse = -1;
        for (int i = 0; i < mSnList.size(); i++) {
            ASRSnResult resultTemp = mSnList.get(i);
            if (resultTemp.mSn.equals(sn)) {
                enableUse = resultTemp.mEnableUse;
                LogUtil.d(TAG, "enableUse=" + enableUse);
                result = i;
                break;
            }
        }
        if (enableUse == 0) {
            return -1;
        }
        return result;
    }

    /**
     * Returns the live list, so changes made by the caller change this manager's state.
     */
    public ArrayList<ASRSnResult> getSnList() {
        return mSnList;
    }

    public ASRMutiplyResult getASRMutiplyResult(String sn) {
        return mASRMutiplyResultMap.get(sn);
    }

    public ASRMutiplyResult getASRMutiplyResultAuPkgNum(String sn) {
        return mASRMutiplyResultMap.get(sn);
    }

    /**
     * Null or empty sn gives null without searching.
     */
    public ASRSnResult getASRMutiplyResultSn(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return null;
        }
        for (int index = 0; index < mSnList.size(); index++) {
            if (sn.equals(mSnList.get(index).mSn)) {
                return mSnList.get(index);
            }
        }
        return null;
    }

    /**
     * 从mSnList中获取ASRSnResult，返回
     */
    public ArrayList<ASRSnResult> getASRMutiplyResultSn(int auHandPkgNum, int sn) {
        ArrayList<ASRSnResult> auSnList = new ArrayList<ASRSnResult>();
        // Returns null when auHandPkgNum is 0 or not below the list size; with 5 entries,
        // auHandPkgNum 3 proceeds, but 5 returns null.
        if (auHandPkgNum >= mSnList.size() || auHandPkgNum == 0) {
            return null;
        }
        // Only the first auHandPkgNum entries are scanned; with 5 entries, auHandPkgNum 3 and sn
        // 2, entries whose indexes are 1, 2 and 3 yield the first two.
        for (int index = 0; index < auHandPkgNum; index++) {
            ASRSnResult asrSnResult = mSnList.get(index);
            LogUtil.d(TAG, "getASRMutiplyResultSn resultTemp.mEnableUse=" + asrSnResult.mEnableUse);
            // Entries already consumed are skipped, so each entry is returned by at most one
            // batch.
            if (asrSnResult.mEnableUse == 0) {
                continue;
            }
            if (asrSnResult.mSnIndex <= sn) {
                auSnList.add(asrSnResult);
                // Marking the entry 0 also makes addASRMutiplyResult refuse further packets for
                // it.
                asrSnResult.mEnableUse = 0;
            }
        }
        return auSnList;
    }

    /**
     * 线程安全，removeASRMutiplyResult操作使用同步块
     */
    public synchronized void removeASRMutiplyResult(String sn) {
        LogUtil.d(TAG, "removeASRMutiplyResult, mRemoveIndex = " + mRemoveIndex + ", mRemoveList = " + mRemoveList);
        // Removes the first entry with a matching sn from both the list and the map; an unknown sn
        // changes nothing.
        for (int i = 0; i < mSnList.size(); i++) {
            ASRSnResult asrSnResult = mSnList.get(i);
            LogUtil.d(TAG, "removing sn: " + sn + ", itemSn: " + asrSnResult.mSn);
            if (asrSnResult.mSn.equals(sn)) {
                ASRMutiplyResult result = mASRMutiplyResultMap.remove(asrSnResult.mSn);
                // ArrayList.add(index, element) inserts and shifts later entries rather than
                // overwriting; the list grows by one per call, so the position never exceeds its
                // size.
                mRemoveList.add(mRemoveIndex, sn); // 记忆
                // After 100 removals the position wraps to 0, so new sns are inserted at the front
                // again.
                mRemoveIndex = (mRemoveIndex + 1) % 100; // 100, 记忆
                mSnList.remove(asrSnResult);
                break;
            }
        }
    }
}
