/*
 * Keeps one long-lived TCP or TLS socket open to a push server and reports connection state and
 * pushed data to an LcMessageListener. startLcService creates a static singleton, and
 * connectSocket starts a connect loop (ConnectSocketThread). Once a socket is open, that loop also
 * starts a read loop (ReadThread), a 30 s heartbeat, and a control request sent on a single-thread
 * executor. The workers share volatile flags, the socket (guarded by mSocketLock) and
 * mSocketConnectStatus, a small integer state that every path reads and rewrites. The static
 * connect, disConnect and status methods act only after startLcService has created the instance,
 * and onDestroy stops every worker and drops the singleton.
 */
package com.baidu.speech.dcs.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.speech.LcMessageListener;
import com.baidu.speech.net.QuicEngine;
import com.baidu.speech.utils.LogUtil;
import com.baidu.speech.utils.Policy;
import com.baidu.speech.utils.Utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DcsLongConnectionService {

    private static final String TAG = "DcsLS";
    private static final int LOG_LEVEL = 1;

    /**
     * Value holder pairing a listener with a request time and an operation code, where 0 means
     * connect and 1 means disconnect.
     */
    public static class LcRequest {
        public static final int LC_OPERATE_CONNECT = 0;
        public static final int LC_OPERATE_DISCONNECT = 1;

        public int lcOperateType;
        public long lcRequestTime;
        public LcMessageListener connMessageListener;

        LcRequest(LcMessageListener p_connMessageListener, long p_lcRequestTime, int p_lcOperateType) {
            this.connMessageListener = p_connMessageListener;
            this.lcRequestTime = p_lcRequestTime;
            this.lcOperateType = p_lcOperateType;
        }
    }

    /**
     * Guards reads and writes of mSocket and stream creation on it, so the read loop, the sender
     * and the closers never use a socket while another thread swaps or closes it.
     */
    private final Object mSocketLock = new Object();

    /**
     * The single live instance; the static entry points and the error callbacks all go through it,
     * so once onDestroy clears it they stop reaching the listener.
     */
    private static volatile DcsLongConnectionService mLConnectionService;
    private ExecutorService mReadThreadService;
    private ExecutorService connectThreadService;
    private ScheduledExecutorService activeThreadService;
    private ScheduledExecutorService micDetectThreadService;
    private ExecutorService mConnectSocketThreadService;
    private ExecutorService releaseThreadService;

    /**
     * Stop flags for the two worker loops, set only by onDestroy; mSetupSocket is true after a
     * successful connect pass and is cleared by connectSocket or a release to ask the connect loop
     * for another attempt.
     */
    private volatile boolean mStopConnectThread = false;
    private volatile boolean mSetupSocket = false;
    private volatile boolean mStopReadThread = false;
    /**
     * Timestamp of the last heartbeat reply; the read loop compares it with the clock to detect a
     * silent server.
     */
    private volatile long mLastActiveTime = 0;
    /**
     * Count of consecutive failed connect attempts; it drives the retry delay in both loops and
     * resets to 0 after a successful connect pass.
     */
    private volatile int retryTime = 0;
    // 连接状态，0为未连接，1为已连接, 2连接等待，-1为check。
    private volatile int mSocketConnectStatus = -2;
    /**
     * Current socket, replaced by each connect attempt and closed by the release paths; null until
     * the first attempt succeeds.
     */
    private volatile Socket mSocket;
    /**
     * True while the user has asked to stay disconnected; the connect loop idles and the read loop
     * skips reconnecting while it is set.
     */
    private volatile boolean mUserDisconnect;
    /**
     * Static marker for an outstanding user connect or disconnect request; while set, further
     * connect or disConnect calls are rejected, and it is cleared once a reply or failure is
     * reported.
     */
    private static volatile boolean userLc = false;
    /**
     * One-shot guards so repeated failures produce only one "lc.error" event each; a control reply
     * of type 161 clears both.
     */
    private volatile boolean mCallbackConnError = false;
    private volatile boolean mCallbackConnDisError = false;
    private LcMessageListener mConnMessageListener;
    /**
     * Request id supplied by the caller of connect, disConnect or startLcService, echoed back in
     * reports while userLc is set and reset to "0" after a control reply.
     */
    private volatile String mUserRequestId = "0";
    /**
     * mRequestId is only read in this class, so reports that are not tied to a user request carry
     * its fixed value; mConnSn is replaced with a fresh UUID for each control request and goes
     * into every report.
     */
    private static volatile String mRequestId = "0";
    private static volatile String mConnSn = "";
    private Context mContext;
    /**
     * Reused error object, filled by initConnError and overwritten by errorDataReceived;
     * errorDataReceived needs onStartCommand to have created it first.
     */
    private JSONObject mConnErrorJson = null;
    private volatile boolean isConnectFirstResponse = true;

    /**
     * Static overrides for TLS use, port and host; -1 or an empty string means the values from
     * Util are used instead.
     */
    private static int isSslSocketConfig = -1;
    private static int dcsLCPortConfig = -1;
    private static String dcsLCUrlConfig = "";

    private int isUploadAecWpeAud = 0;
    private int isUploadAecAud = 0;
    public static String getConnSn() {
        return mConnSn;
    }

    /**
     * Closes the socket on the release executor so that releaseSocket() can bound the wait with a
     * timeout; it returns 0 and leaves the state at -2 with mSetupSocket false.
     */
    class ReleaseSocketThread implements Callable<Integer> {
        @Override
        public Integer call() throws Exception {
            if (mSocket != null) {
                synchronized (mSocketLock) {
                    try {
                        if (!mSocket.isClosed()) {
                            LogUtil.i(TAG, new String[]{"Socket close"});
                            mSocket.close();
                        }
                        LogUtil.i(TAG,
                                new String[]{"Socket\u65ad\u5f00\u8fde\u63a5\u3002\u3002\u3002\u3002\u3002\u3002"});
                    } catch (IOException e) {

                        // A failed close is retried once, and the state is still reset below
                        // either way.
                        e.printStackTrace();
                        try {
                            mSocket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        LogUtil.e(TAG, new String[]{"debug 734"});
                    }
                }
            } else {
               LogUtil.i(TAG, new String[]{"debug 736"});
            }
            // Resetting mSetupSocket lets the connect loop, if still running, start a new attempt.
            mSocketConnectStatus = -2;
            mSetupSocket = false;
            return 0;
        }
    }


    //线程触发动作
    class ReadThread implements Runnable {

        private String response = "";

        @Override
        public void run() {
            // Frame loop: each pass reads one frame, or handles a closed socket, then sleeps
            // before the next pass.
            while (!mStopReadThread) {

                // Status 3 marks a read or release error, so the loop still runs to finish error
                // handling even after the user has asked to disconnect.
                if (!mUserDisconnect || mSocketConnectStatus == 3) {

                    LogUtil.i(TAG, new String[]{"debug 5301"});

                    boolean error = false;
                    boolean force2retry = false;
                    long startLoop = System.currentTimeMillis();

                    // No socket has been opened yet, so this pass only asks the connect loop to
                    // try again.
                    if (mSocket == null) {
                       LogUtil.w(TAG, new String[]{"ReadThread run 554 "});
                        if (!mUserDisconnect) {
                            connectSocket();
                        }
                    } else {
                        LogUtil.i(TAG, new String[]{"debug 5302"});
                        try {
                            DataInputStream uploadStream = null;
                            if (!isSocketClose()) {
                                synchronized (mSocketLock) {
                                    // A new DataInputStream wrapper is built on every pass; it
                                    // holds no buffer, so bytes not yet read stay in the socket
                                    // stream for the next pass.
                                    uploadStream = new DataInputStream(mSocket.getInputStream());
                                }
                                LogUtil.i(TAG, new String[]{"debug 5304"});

                                // Each frame begins with a 4-byte length that counts the 1-byte
                                // type plus the body, so a heartbeat reply with no body carries
                                // length 1.
                                int dataLen = parseLength(uploadStream);
                                LogUtil.i(TAG, new String[]{"ReadThread readData dataLen : " + dataLen});
                                // Frames must hold at least the type byte and stay under 1048576
                                // bytes (1 MiB); any other length ends the connection, because the
                                // stream position can no longer be trusted.
                                if (dataLen < 1048576 && dataLen >= 1) {
                                    int dataType = parseType(uploadStream);
                                    LogUtil.i(TAG, new String[]{"readData dataType : " + dataType});
                                    // 160: 心跳响应，161: 控制响应，162、163: 推送
                                    if (dataType >= 160 && dataType <= 163) {
                                        // parseV reads dataLen - 1 body bytes, for example 41
                                        // bytes when dataLen is 42.
                                        response = parseV(uploadStream, dataLen);
                                        LogUtil.i(TAG, new String[]{"response: " + response});

                                        // A heartbeat reply only refreshes the liveness timestamp;
                                        // it is never dispatched.
                                        if (dataType == 160) {
                                            LogUtil.i(TAG, new String[]{ "MESSAGE_RESPONSE_ACTIVE"});
                                            mLastActiveTime = System.currentTimeMillis();
                                        } else {
                                            // The JSON body may announce via data_len a binary
                                            // tail that follows it on the stream; parseData
                                            // consumes it here so the next pass starts at a frame
                                            // boundary.
                                            byte[] thridData = parseData(response, uploadStream);
                                            JSONObject object = new JSONObject(response);
                                            int is_inner_push = object.optInt("is_inner_push");
                                            String msgId = object.optString("msg_id");
                                            int thirdParseLen = object.optInt("data_len");
                                            int stopPlay = object.optInt("stop_sample", -1);
                                            int cmd = object.optInt("cmd", 0);
                                            // A type 163 push with a nonzero is_inner_push is
                                            // consumed and dropped; every other frame of type 161
                                            // to 163 goes to dispatchLcMessage, which acts only on
                                            // 161 and 163.
                                            if (is_inner_push == 0 || dataType != 163) {
                                                String responseThirdData = "";
                                                if (thridData != null && thridData.length > 0) {
                                                    responseThirdData = new String(thridData);
                                                    // The binary tail is decoded with the platform
                                                    // default charset and attached as third_data, while
                                                    // the raw bytes are still passed alongside.
                                                    object.put("third_data", responseThirdData);
                                                    LogUtil.i(TAG, new String[]{"readData responseThirdData : " + responseThirdData});
                                                } else {
                                                    LogUtil.i(TAG, new String[]{"no thirdData"});
                                                }
                                                dispatchLcMessage(dataType, object.toString(), thridData, thirdParseLen, msgId);
                                            }

                                        }
                                    } else {
                                        // A type byte outside 160 to 163 is treated as a broken
                                        // stream: an error is reported and the socket is closed,
                                        // and the next pass finds it closed.
                                        errorDataReceived(-201, "Socket close, readMessage failed!");
                                        releaseSocket(false);
                                        continue;
                                    }
                                } else {
                                    // After a bad length the loop sleeps only 100 ms and skips the
                                    // backoff sleep at the bottom because of the continue.
                                    errorDataReceived(-201, "Socket close, readMessage failed!");
                                    releaseSocket(false);
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        LogUtil.e(TAG, new String[]{"ReadThread InterruptedException1!"});
                                    }
                                    continue;
                                }
                            } else {
                                // States 2 and -1 belong to a connect attempt in progress, so they
                                // are kept; any other state is reset to -2 before reconnecting.
                                if (mSocketConnectStatus != 2 && mSocketConnectStatus != -1) {
                                    mSocketConnectStatus = -2;
                                }
                                LogUtil.i(TAG, new String[]{"ReadThread run, mSocketConnectStatus=" + mSocketConnectStatus});
                                errorDataReceived(-200, "Socket close, readMessage failed!");
                                if (!mUserDisconnect) {
                                    connectSocket();
                                } else {
                                    // After a user disconnect, a closed socket completes the
                                    // request, so the pending marker is cleared without
                                    // reconnecting.
                                    userLc = false;
                                }
                            }
                        } catch (SSLProtocolException e) {
                           LogUtil.e(TAG, new String[]{"SSLProtocolException "});
                            // Protocol failures, end of stream, oversized allocations and bad
                            // indexes all mark status 3 and force a reconnect, whatever the
                            // heartbeat age.
                            mSocketConnectStatus = 3;
                            error = true;
                            force2retry = true;
                        } catch (EOFException e) {
                            LogUtil.e(TAG, new String[]{"EOFException"});
                            mSocketConnectStatus = 3;
                            error = true;
                            force2retry = true;
                        } catch (OutOfMemoryError e) {
                            LogUtil.e(TAG, new String[]{"长连接读数据失败(OutOfMemoryError)!"});
                            e.printStackTrace();
                            mSocketConnectStatus = 3;
                            error = true;
                            force2retry = true;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            mSocketConnectStatus = 3;
                            error = true;
                            force2retry = true;
                        }
                        // 读超时，检查心跳是否超时
                        catch (SocketTimeoutException e) {
                            // With the 8000 ms socket timeout, a quiet server ends most reads
                            // here; this alone does not reconnect unless the heartbeat has also
                            // gone stale.
                            Log.i(TAG, "[ReadThread]SocketTimeoutException");
                            error = true;
                        } catch (Exception e) {
                           LogUtil.e(TAG, new String[]{"debug 692"});
                            e.printStackTrace();
                            error = true;
                        }

                        if (error) {
                            // Without a forced retry, reconnect only once a heartbeat reply has
                            // been seen and none for 38000 ms, which is the 30000 ms heartbeat
                            // period plus the 8000 ms read timeout; for example, a last reply at
                            // t=0 and a timeout at t=38500 reconnect.
                            long endLoop = System.currentTimeMillis();
                            /**
                             * socket断开的情况：（1）socket遇到异常;（2）长连接服务器异常；
                             */
                            if ( force2retry || mLastActiveTime != 0 &&
                                    endLoop - mLastActiveTime >= 38000) {
                               LogUtil.i(TAG, new String[]{"mSocketConnectStatus=" + mSocketConnectStatus});

                                // 2.之前为已连接，当前为断开
                                if (mSocketConnectStatus == 3 || mSocketConnectStatus == 1) {
                                    mSocketConnectStatus = 0;
                                    mCallbackConnError = true;
                                    if (mConnMessageListener != null) {
                                        response = "{\"cmd\":0, \"err_msg\":\"业务连接已经断开!\",\"err_no\":"
                                                + "0" + ",\"sn\":\""
                                                + mConnSn + "\",\"userRequestId\":\""
                                                + (userLc ? mUserRequestId : mRequestId) + "\",\"time\":\""
                                                + System.currentTimeMillis() + "\"}";

                                        mConnMessageListener.onEvent("lc.connect.status", response, new byte[0], 0, 0, "0");
                                    }
                                } else {
                                    // 1.之前为未连接，当前为断开
                                    mSocketConnectStatus = 0;
                                    // Otherwise the link never finished the handshake, so the
                                    // report is an error with cmd 1 and err_no 103, subject to the
                                    // one-shot guard in callbackConnErrorMsg.
                                    response = "{\"cmd\":1, \"err_msg\":\"业务连接建立失败!\",\"err_no\":"
                                            + "103" + ",\"sn\":\""
                                            + mConnSn + "\",\"userRequestId\":\""
                                            + (userLc ? mUserRequestId : mRequestId) +
                                            "\",\"time\":\"" + System.currentTimeMillis() + "\"}";
                                    callbackConnErrorMsg(response);
                                }


                                // errorDataReceived can throw JSONException, which must not escape
                                // and kill the read thread.
                                try {
                                    errorDataReceived(-200, "ReadThread, Socket close, connect retry!");
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                                if (userLc) {
                                    userLc = false;
                                }
                               LogUtil.i(TAG, new String[]{"debug 695,time=" + (endLoop - mLastActiveTime)});
                                // The close runs on this thread; connectSocket then clears
                                // mSetupSocket so the connect loop opens a new socket unless the
                                // user asked to stay disconnected.
                                releaseSocket(false);
                                if (!mUserDisconnect) {
                                    connectSocket();
                                }
                            }
                        }
                    }
                }
                try {
                    // Until a connect pass succeeds, the read loop sleeps as long as the connect
                    // loop does, so it does not spin on a missing socket.
                    if (!mSetupSocket) {
                        LogUtil.i(TAG,
                                new String[]{"read retry time:" + ((retryTime)) + " mSetupSocket:" + mSetupSocket});

                        int internal = 500;

                        // Delay ladder: retryTime 0 or 1 gives 500 ms, 2 gives 1000 ms, 3 to 12
                        // give a random whole 1 to 10 seconds (nextInt(10) of 4 gives 5000 ms),
                        // and 13 or more give 30000 ms.
                        if (retryTime <= 1) {
                            internal = 500;
                        } else if (retryTime == 2) {
                            internal = 1000;
                        } else if (retryTime <= 12) {
                            internal = ((new Random().nextInt(10)) + 1) * 1000;
                        } else {
                            internal = 30000;
                        }

                        LogUtil.i(TAG, new String[]{"read internal:" + internal});
                        Thread.sleep(internal);

                    } else {
                        // Once connected, the only pause between frames is this 100 ms sleep,
                        // because reads themselves block up to the socket timeout.
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e3) {
                    LogUtil.e(TAG, new String[]{"ReadThread InterruptedException!"});
                }
            }
        }
    }

    /**
     * Stamps the shared error object with the current time, message, code, sn and request id, then
     * reports it once through callbackConnDisErrorMsg.
     */
    private void errorDataReceived(int errNo, String errMsg) throws JSONException {
        mConnErrorJson.put("time", System.currentTimeMillis());
        mConnErrorJson.put("err_msg", errMsg);
        mConnErrorJson.put("err_no", errNo);
        mConnErrorJson.put("sn", mConnSn);
        // While a user request is pending, its id is reported; otherwise the default id is.
        mConnErrorJson.put("userRequestId", userLc ? mUserRequestId : mRequestId);
        callbackConnDisErrorMsg(mConnErrorJson.toString());
    }

    /**
     * Returns true when there is no socket, the socket is closed, or the network is down; a
     * working network is required for the socket to count as open.
     */
    private boolean isSocketClose() {
        try {
            if (mSocket != null) {
                synchronized (mSocketLock) {
                    if (!mSocket.isClosed() && isNetworkAvailable()) {
                       LogUtil.i(TAG, new String[]{"debug 708"});
                        return false;
                    }
                }
            } else {
                LogUtil.i(TAG, new String[]{"debug 743"});
            }
            LogUtil.i(TAG, new String[]{"debug 711"});
            return true;
        } catch (Exception e) {
           // Any exception while checking counts as open, so callers go on to use the socket and
           // hit the failure there.
           LogUtil.e(TAG, new String[]{"debug 713"});
            return false;
        }
    }

    /**
     * Reads the type byte as unsigned, so byte value -96 becomes 160, which is how the types 160
     * to 163 fit in one byte.
     */
    private int parseType(DataInputStream in) throws IOException {
        return (int) in.readByte() & 0xff;
    }

    /**
     * Returns the body as text with the length counting the type byte already read; a length of
     * exactly 1 means no body, so it only refreshes the liveness time and returns an empty string.
     */
    private String parseV(DataInputStream in, int dataLen) throws IOException {

        LogUtil.d(TAG, new String[]{"parseV dataLen = " + dataLen});

        String response = "";
        if (dataLen > 1 && dataLen < 1048576) {
            LogUtil.i(TAG, new String[]{"readData dataLen : " + dataLen});
            int r_len = 0;
            byte[] b = new byte[dataLen - 1];
            // A single read may return fewer bytes, so it repeats until the whole body is in the
            // buffer.
            while (r_len < dataLen - 1) {
                r_len += in.read(b, r_len, (dataLen - 1) - r_len);

            }
            response = new String(b);
        } else if (dataLen == 1) {
            mLastActiveTime = System.currentTimeMillis();
            LogUtil.i(TAG, new String[]{ "mLastActiveTime=" + mLastActiveTime});
        }
        return response;
    }

    /**
     * Reads exactly 4 bytes, waiting for all of them, and converts them with Util.byteArrayToInt.
     */
    private int parseLength(DataInputStream in) throws IOException {
        byte[] lenBytes = new byte[4];
        in.readFully(lenBytes, 0, 4);
        int itemLen = Util.byteArrayToInt(lenBytes);
        return itemLen;
    }

    /**
     * Parses the JSON body for data_len and reads that many raw bytes after it; it returns an
     * empty array when the body is empty, is not JSON, or gives no length in range.
     */
    private byte[] parseData(String response, DataInputStream in) throws IOException {


        int data_len = 0;
        byte[] data = new byte[0];

        LogUtil.d(TAG, new String[]{"parseData reponse = " + response});
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                data_len = object.optInt("data_len");
                int errNum = object.optInt("err_no");
                // Server error 2014 is reported as -202 and closes the socket, yet the announced
                // binary tail is still read from the stream.
                if (errNum == 2014) {
                    errorDataReceived(-202, "Socket close, readMessage failed!");
                    releaseSocket(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Tail sizes follow the same 1 MiB cap as frames; zero or out-of-range sizes read nothing.
        if (data_len >0 && data_len < 1048576) {
            LogUtil.i(TAG, new String[]{"readData data_len : " + data_len});
            int dataNum;
            data = new byte[data_len];
            dataNum = 0;
            while (dataNum < data_len) {
                dataNum += in.read(data, dataNum, data_len - dataNum);
            }
        }
        return data;
    }

    /**
     * Full teardown in a fixed order: stop the connect loop, heartbeat and read workers first,
     * then close the socket, then the release executor, and drop the singleton last so later
     * static calls see no instance.
     */
    private void resetLongConnStatus() {
        if (mConnectSocketThreadService != null && !mConnectSocketThreadService.isShutdown()) {
            mConnectSocketThreadService.shutdownNow();
        }
        if (activeThreadService != null && !activeThreadService.isShutdown()) {
            activeThreadService.shutdownNow();
        }
        if (micDetectThreadService != null && !micDetectThreadService.isShutdown()) {
            micDetectThreadService.shutdownNow();
            micDetectThreadService = null;
        }

        if (mReadThreadService != null && !mReadThreadService.isShutdown()) {
            mReadThreadService.shutdownNow();
        }
        if (connectThreadService != null && !connectThreadService.isShutdown()) {
            connectThreadService.shutdownNow();
            connectThreadService = null;
        }

        // The timed close waits at most 500 ms, so teardown does not block on a socket that is
        // slow to close.
        releaseSocket();
        if (releaseThreadService != null && !releaseThreadService.isShutdown()) {
            releaseThreadService.shutdownNow();
            releaseThreadService = null;
        }
        // Only the executors that this code creates again are set to null; the rest are left shut
        // down on an instance that is no longer reachable.
        mLConnectionService = null;
    }

    /**
     * Status 3 marks the release in progress; with true it only resets the state to -2 and leaves
     * the socket alone, and with false it closes the socket on the calling thread, which also ends
     * at -2.
     */
    private synchronized void releaseSocket(boolean statu) {
        mSocketConnectStatus = 3;
        Log.d(TAG, "releaseSocket changeStatusOnly = " + statu);
        if (statu) {
            mSocketConnectStatus = -2;
        } else {
            releaseSocketThread();
        }
    }

    /**
     * Routes a parsed frame: 163 is pushed data and 161 is a control reply that updates state and
     * clears the error guards.
     */
    private void dispatchLcMessage(int dataType, String response, byte[] data, int dataLen, String msgId) throws JSONException {

        LogUtil.d(TAG, new String[]{"dispatchLcMessage"});

        if (dataType == 163) {
            LogUtil.d(TAG, new String[]{"dispatchLcMessage MESSAGE_RESPONSE_PUSH_DATA"});
            if (mConnMessageListener != null) {
                // A negative announced size sends the JSON text as the event body; otherwise the
                // raw tail bytes and their size are sent with an empty text.
                if (dataLen < 0) {
                    mConnMessageListener.onEvent("lc.data", response, new byte[0], 0, 0, msgId);
                } else {
                    mConnMessageListener.onEvent("lc.data", "", data, 0, dataLen, msgId);
                }
            }

        } else if (dataType == 161) {

            JSONObject jsObject = new JSONObject(response);
            jsObject.put("userRequestId", mUserRequestId);
            int cmd = jsObject.optInt("cmd");
            // If the user asked to disconnect while a connect reply was on its way, a connect
            // reply (cmd 1) is turned into a disconnect one (cmd 0) so state and callback match
            // the user's intent.
            if (cmd == 1 && mLConnectionService != null && mLConnectionService.mUserDisconnect) {
                jsObject.put("cmd", 0);
                cmd = jsObject.optInt("cmd"); // the modified cmd ,for callbak
            }
            // A control reply proves the link works, so the next failure is allowed to produce
            // fresh error events.
            mCallbackConnError = false;
            mCallbackConnDisError = false;
            if (cmd == 0) {
                mSocketConnectStatus = 0;
                int errNo = jsObject.optInt("err_no", -1);
                // err_no defaults to -1 when absent, so only a reply that carries a non-negative
                // err_no closes the socket.
                if (errNo >= 0) {
                    releaseSocket(false);
                }

                if (userLc) {
                    userLc = false;
                }
                mUserRequestId = "0";
                if (mConnMessageListener != null) {
                    mConnMessageListener.onEvent("lc.connect.status", jsObject.toString(),
                            new byte[0], 0, 0, "0");
                    LogUtil.i(TAG, new String[]{"cmd=0, connMessageListener != null"});
                } else {
                    LogUtil.i(TAG, new String[]{"cmd=0, connMessageListener == null"});
                }

            } else {
                // Any cmd other than 0 marks the service connected (status 1) and completes the
                // user's connect request.
                mSocketConnectStatus = 1;
                if (userLc) {
                    userLc = false;
                }
                mUserRequestId = "0";
                if (mConnMessageListener != null) {
                    mConnMessageListener.onEvent("lc.connect.status", jsObject.toString(),
                            new byte[0], 0, 0, "0");
                    LogUtil.i(TAG,
                            new String[]{"cmd=1, connMessageListener != null"});
                } else {
                    LogUtil.i(TAG,
                            new String[]{"cmd=1, connMessageListener == null"});
                }
            }
        }
    }

    /**
     * True only when a context exists and the active network reports both connected and state
     * CONNECTED.
     */
    private boolean isNetworkAvailable() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                   LogUtil.i(TAG, new String[]{"NetworkInfo.State.CONNECTED"});
                    return true;
                }
            }
        }

       LogUtil.i(TAG, new String[]{"NetworkInfo.State.CONNECTED false"});
        return false;
    }

    /**
     * Reports an error with the "lc.error" event at most once until the guard is cleared, except
     * that a pending user request always gets its error.
     */
    private void callbackConnErrorMsg(String msg) {
       LogUtil.i(TAG,
                new String[]{"callbackDisConnMsg, response=" + msg + ", mUserDisconnect=" + mUserDisconnect
                        + ", callbackDisConn=" + mCallbackConnError});

        // The guard is skipped while userLc is set, so a user's connect or disconnect never goes
        // unanswered.
        if (!userLc) {
            if (mCallbackConnError) {
                return;
            }
        }

        // The callback goes through the singleton, so it is silent once onDestroy has cleared it
        // or when no listener is set, and then the guard stays unset.
        if (mLConnectionService != null) {
            if (mLConnectionService.mConnMessageListener != null) {
                mLConnectionService.mConnMessageListener.onEvent("lc.error", msg, new byte[0], 0, 0, "0");
                if (!mCallbackConnError) {
                    mCallbackConnError = true;
                }
            }
        }
    }

    /**
     * Like callbackConnErrorMsg but with its own guard and no exception for user requests: one
     * event until a control reply clears the guard.
     */
    private void callbackConnDisErrorMsg(String msg) {
       LogUtil.i(TAG,
                new String[]{"callbackConnDisErrorMsg, response=" + msg + ", mUserDisconnect=" + mUserDisconnect
                        + ", callbackConnDisError=" + mCallbackConnDisError});

        if (mCallbackConnDisError) {
            return;
        }
        if (mLConnectionService != null) {
            if (mLConnectionService.mConnMessageListener != null) {
                mLConnectionService.mConnMessageListener.onEvent("lc.error", msg, new byte[0], 0, 0, "0");
                if (!mCallbackConnDisError) {
                    mCallbackConnDisError = true;
                }
            }
        }

    }

    /**
     * User-requested connect: rejects with err_no 5 when a request is pending, the link is up, a
     * socket is opening (2), or a socket is open and awaiting its control reply (-1) without a
     * user disconnect; otherwise it records the id and asks the connect loop to act.
     */
    public static void connect(String userRequestId) {
        LogUtil.i(TAG, new String[]{"connectSocket"});

        // isConnected returns 1 only for status 1, so states 0, 3 and -2 fall through to a new
        // connect.
        if (userLc || (isConnected() == 1) || (mLConnectionService != null && mLConnectionService.mSocketConnectStatus == 2)
                || (mLConnectionService != null && mLConnectionService.mSocketConnectStatus == -1 && !mLConnectionService.mUserDisconnect)) {
            String response = "{\"cmd\":1, \"err_msg\":\"非法操作(connect)!\",\"err_no\":"
                    + "5" + ",\"sn\":\""
                    + mConnSn + "\",\"userRequestId\":\""
                    + userRequestId + "\",\"time\":\""
                    + System.currentTimeMillis() + "\"}";

            if (mLConnectionService != null) {
                if (mLConnectionService.mConnMessageListener != null) {
                    mLConnectionService.mConnMessageListener.onEvent("lc.error", response, new byte[0], 0, 0, "0");
                    LogUtil.i(TAG, new String[]{"connect, reponse=" + response});
                }
            }
        } else {
            // Marks the request pending before connecting so that overlapping connect or
            // disConnect calls are rejected until the reply arrives.
            userLc = true;
            LogUtil.i(TAG, new String[]{"userRequestId=" + userRequestId});

            if (mLConnectionService != null) {
                mLConnectionService.mUserRequestId = userRequestId;
                mLConnectionService.mUserDisconnect = false;
                LogUtil.i(TAG, new String[]{"connect, mUserDisconnect=" + mLConnectionService.mUserDisconnect});
                mLConnectionService.connectSocket();
            }
        }
    }

    /**
     * User-requested disconnect: rejected while any user request is pending, answered at once when
     * already disconnected, otherwise sent as a cmd 0 control request on the control executor.
     */
    public static void disConnect(String userRequestId) {
        LogUtil.i(TAG, new String[]{"disConnectSocket"});

        if (userLc) {
            String response = "{\"cmd\":0, \"err_msg\":\"非法操作(disConnect)！\",\"err_no\":"
                    + "5" + ",\"sn\":\""
                    + mConnSn + "\",\"userRequestId\":\""
                    + userRequestId + "\",\"time\":\""
                    + System.currentTimeMillis() + "\"}";

            if (mLConnectionService != null) {
                if (mLConnectionService.mConnMessageListener != null) {
                    mLConnectionService.mConnMessageListener.onEvent("lc.error", response, new byte[0], 0, 0, "0");
                    LogUtil.i(TAG, new String[]{"disConnectSocket, response=" + response});
                }
            }
        } else {
            // Status 0 means already disconnected, so it still sets mUserDisconnect to stop
            // reconnects and replies with the err_no 5 error.
            if (isDisConnected() == 1) {
                if (mLConnectionService != null) {
                    mLConnectionService.mUserDisconnect = true;
                }
                String response = "{\"cmd\":0, \"err_msg\":\"非法操作(disConnect)！\",\"err_no\":"
                        + "5" + ",\"sn\":\""
                        + mConnSn + "\",\"userRequestId\":\""
                        + userRequestId + "\",\"time\":\""
                        + System.currentTimeMillis() + "\"}";

                if (mLConnectionService != null) {
                    if (mLConnectionService.mConnMessageListener != null) {
                        mLConnectionService.mConnMessageListener.onEvent("lc.error", response, new byte[0], 0, 0, "0");
                        LogUtil.i(TAG, new String[]{"disConnectSocket, response=" + response});
                    }
                }
            } else {
                // mUserDisconnect is set before the request is queued, so the read and connect
                // loops stop reconnecting while the request is in flight.
                userLc = true;
                LogUtil.i(TAG, new String[]{"userRequestId=" + userRequestId});

                if (mLConnectionService != null) {
                    mLConnectionService.mUserRequestId = userRequestId;
                    mLConnectionService.mUserDisconnect = true;
                    LogUtil.i(TAG,
                            new String[]{"disConnect, mUserDisconnect=" + mLConnectionService.mUserDisconnect});
                    // The control executor is created lazily here or in the connect loop and is
                    // shared by connect and disconnect requests, so they run one at a time.
                    if (mLConnectionService.connectThreadService == null) {
                        mLConnectionService.connectThreadService = Executors.newSingleThreadExecutor();
                    }
                    mLConnectionService.connectThreadService.execute(mLConnectionService.disconnRunnable);
                }
            }
        }
    }

    /**
     * Returns -1 when no service exists, 1 for status 1 and 0 for any other status.
     */
    public static int isConnected() {
        if (mLConnectionService == null) {
            return -1;
        } else {
            LogUtil.i(TAG,
                    new String[]{"isConnected" + (mLConnectionService.mSocketConnectStatus == 1)});
            return (mLConnectionService.mSocketConnectStatus == 1) ? 1 : 0;
        }
    }

    /**
     * Returns -1 when no service exists, 1 for status 0 and 0 for any other status.
     */
    public static int isDisConnected() {
        if (mLConnectionService == null) {
            return -1;
        } else {
            LogUtil.i(TAG,
                    new String[]{"isDisConnected" + (mLConnectionService.mSocketConnectStatus == 0)});
            return (mLConnectionService.mSocketConnectStatus == 0) ? 1 : 0;
        }
    }

    /**
     * Returns the raw state, or -3, which the state field itself never holds, when no service
     * exists.
     */
    public static int getConnectStatus() {
        if (mLConnectionService == null) {
            return -3;
        } else {
            return mLConnectionService.mSocketConnectStatus;
        }
    }

    private static boolean checkDirExists(String unit) {

        File dir = new File(unit);
        if (dir.exists()) {
            return true;
        }
        return false;
    }


    /**
     * Starts the connect loop only on the first call; later calls only clear mSetupSocket, which
     * the running loop polls every 100 ms and treats as a request for a new attempt.
     */
    public synchronized void connectSocket() {
        if (mConnectSocketThreadService == null) {
            mConnectSocketThreadService = Executors.newSingleThreadExecutor();
            mConnectSocketThreadService.execute(new ConnectSocketThread());
        }

        mSetupSocket = false;

        LogUtil.i(TAG, new String[]{"connectSocket 17333"});
    }

    /**
     * Heartbeat task, run by the scheduled executor 3000 ms after start and then every 30000 ms;
     * it sends a type 16 frame with no body.
     */
    private Runnable activeRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.i(TAG, new String[]{"activeRunnable" + mUserDisconnect});
            // No heartbeat is sent while the user wants to stay disconnected, so the read loop's
            // staleness check is not fed either.
            if (mUserDisconnect) {
                return;
            }

            SocketMessage actMs = new SocketMessage();
            // 16: 心跳请求
            actMs.setType(16);
            actMs.setMessage("");
            try {
                sendMessage(actMs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Connect loop: opens the socket, queues the cmd 1 control request, and starts the read loop
     * and heartbeat once, with failures retried on the delay ladder shared with the read loop.
     */
    class ConnectSocketThread implements Runnable {
        @Override
        public void run() {
            Thread.currentThread().setName("sdk_dcsl_status_check");
            LogUtil.i(TAG, new String[]{"ConnectSocketThread run"});
            while (!mStopConnectThread) {

                if (!mUserDisconnect) {

                    // Status 2 means an attempt is already in flight, so this pass does nothing.
                    if (!mSetupSocket && mSocketConnectStatus != 2) {

                        try {

                            LogUtil.i(TAG,
                                    new String[]{"ConnectSocketThread run, mSocketConnectStatus=" + mSocketConnectStatus});

                            // When the state is -1, the socket is already open and waiting for its
                            // reply, so the open step is skipped and only the once-only workers
                            // are checked.
                            if (mSocketConnectStatus != 2 && mSocketConnectStatus != -1) {
                                mSocketConnectStatus = 2;

                                LogUtil.d(TAG, new String[]{"ConnectSocketThread"});

                                // Util gives the defaults and the static overrides win; isOnline
                                // equal to 1 selects TLS.
                                int isOnline = Util.isDcsLCSSlSocket();
                                String serverHost = Util.getDcsLCUrl();
                                int serverPort = Util.getDcsLCPort();
                                if (isSslSocketConfig != -1) {
                                    isOnline = isSslSocketConfig;
                                   LogUtil.i(TAG, new String[]{"isSslSocketConfig:" + isSslSocketConfig});
                                }
                                if (dcsLCPortConfig != -1) {
                                    serverPort = dcsLCPortConfig;
                                   LogUtil.i(TAG, new String[]{"dcsLCPortConfig:" + dcsLCPortConfig});
                                }
                                if (!TextUtils.isEmpty(dcsLCUrlConfig)) {
                                    serverHost = dcsLCUrlConfig;
                                   LogUtil.i(TAG, new String[]{"dcsLCUrlConfig:" + dcsLCUrlConfig});
                                }

                                String dnsResult = null;
                                String neededHost = "";
                                // A network type of 0 means no network, so DNS is skipped; if the
                                // lookup gives nothing, the plain host name is used.
                                int net = Utility.getWifiOr2gOr3G(mContext);

                                // 0: 无网络
                                if (net != 0) {
                                    dnsResult = QuicEngine.getInstance().getDnsResult(serverHost);
                                    LogUtil.i(TAG, new String[]{"dnsResult:" + dnsResult});
                                } else {
                                    LogUtil.i(TAG, new String[]{"noDnsResult:" + neededHost});
                                }
                                if (!TextUtils.isEmpty(dnsResult)) {
                                    neededHost = dnsResult;
                                } else {
                                    neededHost = serverHost;
                                }

                                LogUtil.i(TAG, new String[]{"isOnline = " + isOnline + ", SERVER_HOST = " + serverHost
                                        + ", SERVER_PORT = " + serverPort + ", CONNECT_URL = " + neededHost});

                                // For TLS the TCP socket goes to the resolved address, then the
                                // TLS layer is built over it with the original host name so that
                                // the handshake and the name check use the name, not the IP.
                                if (isOnline == 1) {
                                    SSLSocketFactory socketFactory = (SSLSocketFactory) getSslSocketFactory();
                                    Socket rawSocket = new Socket(neededHost, serverPort);
                                    SSLSocket socket = (SSLSocket) socketFactory.createSocket(rawSocket, serverHost,
                                            serverPort, true);
                                    socket.setSoTimeout(8000);

                                    // Only TLSv1.2 is enabled; the handshake runs here so that
                                    // failures surface inside this try.
                                    socket.setEnabledProtocols(new String[]{"TLSv1.2"});
                                    try {
                                        socket.startHandshake();
                                        // The session is checked against serverHost with the
                                        // platform default HostnameVerifier; on mismatch the
                                        // socket is closed and the failure falls through to the
                                        // retry path.
                                        if (!HttpsURLConnection.getDefaultHostnameVerifier()
                                                .verify(serverHost, socket.getSession())) {
                                            throw new SSLPeerUnverifiedException(
                                                    "Hostname " + serverHost + " not verified");
                                        }
                                    } catch (IOException e) {
                                        socket.close();
                                        throw e;
                                    }
                                    // The lock is taken only when replacing an existing socket,
                                    // which is the case where other threads may be using it.
                                    if (mSocket != null) {
                                        synchronized (mSocketLock) {
                                            mSocket = socket;
                                        }
                                    } else {
                                        mSocket = socket;
                                    }
                                } else {
                                    Socket socket = new Socket(neededHost, serverPort);
                                    socket.setSoTimeout(8000);
                                    if (mSocket != null) {
                                        synchronized (mSocketLock) {
                                            mSocket = socket;
                                        }
                                    } else {
                                        mSocket = socket;
                                    }
                                }

                                LogUtil.i(TAG,
                                        new String[]{"Socket连接成功。。。。。。"});

                                // Status -1 means the socket is open and the cmd 1 control request
                                // is queued; the control reply later moves it to 1 or 0.
                                mSocketConnectStatus = -1;
                                if (connectThreadService == null) {
                                    connectThreadService = Executors.newSingleThreadExecutor();
                                }
                                connectThreadService.execute(connRunnable);
                            }
                            // The read loop and heartbeat are each started once for the life of
                            // the instance and keep running across reconnects.
                            if (mReadThreadService == null) {
                                LogUtil.i(TAG, new String[]{"mReadThread == null"});
                                mReadThreadService = Executors.newSingleThreadExecutor();
                                mReadThreadService.execute(new ReadThread());
                            }
                            if (activeThreadService == null) {
                                // The liveness timestamp is seeded before the heartbeat starts, so
                                // the 38000 ms check in the read loop counts from now rather than
                                // from 0.
                                mLastActiveTime = System.currentTimeMillis();
                                activeThreadService = Executors.newSingleThreadScheduledExecutor();
                                activeThreadService.scheduleAtFixedRate(activeRunnable, 3000L, 30000L, TimeUnit.MILLISECONDS);
                            }

                            // Success resets the delay ladder, and the loop then idles on 100 ms
                            // sleeps until something clears mSetupSocket.
                            mSetupSocket = true;
                            retryTime = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Each failure moves one step up the delay ladder; for example, the
                            // third failure in a row gives a random delay of 1 to 10 seconds.
                            ++retryTime;
                            mSocketConnectStatus = -2;
                            // 线程触发：建立连接失败回调
                            String response = "{\"cmd\":1,\"err_msg\":\"长连接建立失败!\",\"err_no\":"
                                    + "104" + ",\"sn\":\""
                                    + mConnSn + "\",\"userRequestId\":\""
                                    + mRequestId
                                    + "\", \"time\":\"" + System.currentTimeMillis() + "\"}";

                            LogUtil.e(TAG, new String[]{"LC_CONTROL_ERROR onEvent callback1."});
                            if (mConnMessageListener != null) {
                                // userLc is cleared first so a pending user connect is answered
                                // here, but the one-shot guard then applies to later failures.
                                if (userLc) {
                                    userLc = false;
                                }
                                callbackConnErrorMsg(response);
                            }
                            LogUtil.i(TAG, new String[]{response});

                            // Close whatever was opened; mSetupSocket stays false, so the next
                            // pass retries after the delay.
                            releaseSocket(false);
                            mSetupSocket = false;
                        }
                    }

                }

                try {
                    // Same delay ladder as the read loop, keyed on the same retryTime.
                    if (!mSetupSocket) {
                        LogUtil.i(TAG,
                                new String[]{"connect retry time:" + ((retryTime)) + " mSetupSocket:" + mSetupSocket});
                        int internal = 500;

                        if (retryTime <= 1) {
                            internal = 500;
                        } else if (retryTime == 2) {
                            internal = 1000;
                        } else if (retryTime <= 12) {
                            internal = ((new Random().nextInt(10)) + 1) * 1000;
                        } else {
                            internal = 30000;
                        }

                        LogUtil.i(TAG, new String[]{"connect internal:" + internal});
                        Thread.sleep(internal);

                    } else {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e3) {
                    e3.printStackTrace();
                    continue;
                }
            }
        }
    }

    /**
     * Builds the cmd 1 control request (type 17) with a fresh sn and client fields; the server's
     * type 161 reply is handled in dispatchLcMessage.
     */
    private Runnable connRunnable = new Runnable() {
        @Override
        public void run() {
            isConnectFirstResponse = true;
            // The new sn is shared by all later reports until the next control request replaces
            // it.
            mConnSn = UUID.randomUUID().toString();
            SocketMessage conMs = new SocketMessage();
            // 17: 控制请求
            conMs.setType(17);

            JSONObject gzip = new JSONObject();
            try {
                gzip.put("cmd", 1);
                gzip.put("sn", mConnSn);
                gzip.put("app", Policy.app(mContext));
                gzip.put("ver", Policy.ver());
                gzip.put("pfm", Policy.pfm(mContext));
                gzip.put("cuid", Util.getCuid());
                gzip.put("bdcuid", Policy.uid(mContext));
                gzip.put("pam", Util.getDcsLCPam());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            conMs.setControlMessage(gzip.toString(), mContext);
            try {
                sendMessage(conMs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the cmd 0 control request (type 17) with a fresh sn; if sending fails, sendMessage
     * reports the disconnect as done.
     */
    private Runnable disconnRunnable = new Runnable() {
        @Override
        public void run() {
            // Status 3 makes the read loop handle errors even though mUserDisconnect is already
            // set.
            mSocketConnectStatus = 3;
            mConnSn = UUID.randomUUID().toString();
            SocketMessage disConMs = new SocketMessage();
            disConMs.setType(17);

            JSONObject gzip = new JSONObject();
            try {
                gzip.put("cmd", 0);
                gzip.put("sn", mConnSn);
                gzip.put("app", Policy.app(mContext));
                gzip.put("ver", Policy.ver());
                gzip.put("pfm", Policy.pfm(mContext));
                gzip.put("cuid", Util.getCuid());
                gzip.put("bdcuid", Policy.uid(mContext));
                gzip.put("pam", Util.getDcsLCPam());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            disConMs.setControlMessage(gzip.toString(), mContext);
            try {
                sendMessage(disConMs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Frames a message as 4-byte length, type byte, then body, writes it under the socket lock,
     * and on any failure either reports the failed control request or asks for a reconnect.
     */
    private void sendMessage(SocketMessage message) throws RemoteException {
        byte[] gzipParams;
        int messagetype = message.getType();
        // Heartbeats always go out with no body, whatever message text was set.
        if (messagetype == 16) {
            gzipParams = new byte[0];
        } else {
            gzipParams = message.getMessage().getBytes();
        }
        int type = message.getType();
        // 包格式：4字节长度 + 1字节类型 + 内容
        int length = 1 + gzipParams.length;

        // The length counts the type byte, so a 20-byte body gives length 21 and a 25-byte frame;
        // a heartbeat gives length 1 and a 5-byte frame.
        byte[] header = Util.intToByteArray(length);
        byte[] ztype = new byte[1];
        ztype[0] = (byte) type;

        byte[] byteMessage = new byte[4 + length];
        System.arraycopy(header, 0, byteMessage, 0, 4);
        System.arraycopy(ztype, 0, byteMessage, 4, 1);
        System.arraycopy(gzipParams, 0, byteMessage, 4 + 1, gzipParams.length);

        // The write is tried only when the socket is open and the network is up; a successful
        // flush returns, and every failure drops to the handling below.
        if (!isSocketClose()) {
            if (mSocket != null) {
                synchronized (mSocketLock) {
                    try {
                        DataOutputStream uploadStream = new DataOutputStream(mSocket.getOutputStream());
                        LogUtil.d(TAG, new String[]{"uploadStream == null, createStream succ"});

                        LogUtil.i(TAG,
                                new String[]{"发送消息：!!!" + Arrays.toString(byteMessage) + ", length=" + length
                                        + ", type=" + type + ", gzipParams=" + message.getMessage()});
                        uploadStream.write(byteMessage);
                        uploadStream.flush();
                        return;
                    } catch (IOException e) {
                        LogUtil.e(TAG, new String[]{"363"});
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        String response = "";
        // A failed control request resets the state to -2 without closing the socket and is
        // answered on the caller's behalf.
        if (message.getType() == 17) {
            releaseSocket(true);
            response = "{\"cmd\":1,\"err_msg\":\"业务连接建立失败\",\"err_no\":"
                    + "102" + ",\"sn\":\""
                    + mConnSn + "\",\"userRequestId\":\""
                    + mRequestId
                    + "\",\"time\":\"" + System.currentTimeMillis() + "\"}";
            int cmd = 1;
            // The request's cmd is read back from its message text; if that text is not JSON, cmd
            // stays 1 and the failure is reported as a failed connect.
            try {
                String msg = message.getMessage();
                JSONObject json2 = new JSONObject(msg);
                cmd = json2.optInt("cmd");
            } catch (JSONException e2) {
                e2.printStackTrace();

            }
            // A failed disconnect still leaves the link unusable, so it is reported as a completed
            // disconnect with err_no 0.
            if (cmd == 0) {
                response = "{\"cmd\":0,\"err_msg\":\"业务连接已经断开\",\"err_no\":"
                        + "0" + ",\"sn\":\""
                        + mConnSn + "\",\"userRequestId\":\""
                        + mUserRequestId
                        + "\",\"time\":\"" + System.currentTimeMillis() + "\"}";

            }
            if (userLc) {
                userLc = false;
            }

            // State and request id are updated only when a listener is present; a failed connect
            // sets status 0 and reports err_no 102 through the one-shot guard.
            if (mConnMessageListener != null) {
                if (cmd == 0) {
                    mCallbackConnError = true;
                    mSocketConnectStatus = 0;
                    mUserRequestId = "0";
                    mConnMessageListener.onEvent("lc.connect.status", response, new byte[0], 0, 0, "0");
                } else {
                    mSocketConnectStatus = 0;
                    callbackConnErrorMsg(response);
                }
            }
        } else {
            // A failed heartbeat or other frame asks the connect loop to reconnect unless the user
            // wants to stay disconnected.
            if (!mUserDisconnect) {
                // 发送失败，重新连接
                LogUtil.i(TAG, new String[]{"debug 588"});
                connectSocket();
            }
        }
        LogUtil.e(TAG,
                new String[]{"发送消息失败！socket关闭."});
    }

    /**
     * Stores the context and listener, clears the stop flags and user disconnect, prepares the
     * error object, and starts connecting unless already connected; calling it again replaces the
     * listener and context.
     */
    public void onStartCommand(Context ctx, LcMessageListener messageListener) {
        LogUtil.i(TAG, new String[]{"onStartCommand(Intent intent, int flags, int startId); ctx = " + ctx});
        mContext = ctx;
        mUserDisconnect = false;
        mConnMessageListener = messageListener;
        mStopReadThread = false;
        mStopConnectThread = false;

        // Must run before any read error can happen, since errorDataReceived writes into this
        // object.
        initConnError();

        if (mSocketConnectStatus != 1) {
            connectSocket();
        }
    }

    /**
     * Creates the error object once and resets its fields to cmd -1, err_no -200 and the current
     * sn, request id and time.
     */
    private void initConnError() {
        if (mConnErrorJson == null) {
            mConnErrorJson = new JSONObject();
        }
        try {
            mConnErrorJson.put("cmd", -1);
            mConnErrorJson.put("err_msg", "Socket close, readMessage failed!");
            mConnErrorJson.put("err_no", -200);
            mConnErrorJson.put("sn", mConnSn);
            mConnErrorJson.put("userRequestId", mRequestId);
            mConnErrorJson.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a TLS factory from a fresh context, or the platform default factory if building that
     * context fails.
     */
    private SocketFactory getSslSocketFactory() {
        SSLSocketFactory factory = null;

        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null for all three arguments makes the context use the default key managers,
            // trust managers and random source.
            context.init(null, null, null);

            factory = context.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
           LogUtil.e(TAG, new String[]{"cant create tls socketFactory"});
        }
        return factory != null ? factory : (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    /**
     * Starts the service with the default request id "0".
     */
    public static synchronized void startLcService(Context ctx, LcMessageListener messageListener) {
        startLcService(ctx, messageListener, "0");
    }

    /**
     * Static and synchronized, so two callers cannot create two instances; a null context logs an
     * error and does nothing, and otherwise the singleton is created on first use and its request
     * id and listener are replaced.
     */
    public synchronized static void startLcService(Context ctx, LcMessageListener messageListener, String userRequestId) {

        if (ctx == null) {
           LogUtil.e(TAG, new String[]{"context==null，长链接启动失败！"});
            return;
        }

        LogUtil.i(TAG, new String[]{"userRequestId=" + userRequestId});
        if (mLConnectionService == null) {
            mLConnectionService = new DcsLongConnectionService();
        }
        mLConnectionService.mUserRequestId = userRequestId;
        mLConnectionService.onStartCommand(ctx, messageListener);
    }

    /**
     * Replaces the listener for all later events; it does nothing before startLcService has
     * created the service.
     */
    public static void addConnMessageListener(LcMessageListener messageListener) {
       LogUtil.i(TAG, new String[]{"addMessageListener"});
        if (mLConnectionService != null) {
            mLConnectionService.mConnMessageListener = messageListener;
        }
    }

    /**
     * Closes the socket on the calling thread under the socket lock, retrying the close once after
     * an IOException, then resets the state to -2 and clears mSetupSocket so the connect loop may
     * retry.
     */
    private void releaseSocketThread() {
        if (mSocket != null) {
            synchronized (mSocketLock) {
                try {
                    if (!mSocket.isClosed()) {
                        mSocket.close();
                    }
                    LogUtil.i(TAG,
                            new String[]{"Socket断开连接。。。。。。"});
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        mSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                   LogUtil.e(TAG, new String[]{"debug 734"});
                }
            }
        } else {
           LogUtil.i(TAG, new String[]{"debug 736"});
        }

        mSocketConnectStatus = -2;
        mSetupSocket = false;
    }

    /**
     * Sets all three stop flags before teardown, so loops woken by the executor shutdown exit
     * instead of reconnecting.
     */
    public static synchronized void onDestroy() {
       LogUtil.i(TAG, new String[]{"onDestroy()"});
        if (mLConnectionService != null) {
            mLConnectionService.mStopReadThread = true;
            mLConnectionService.mStopConnectThread = true;
            mLConnectionService.mUserDisconnect = true;
            mLConnectionService.resetLongConnStatus();
        }
    }

    /**
     * Runs the close on the release executor and waits at most 500 ms for it.
     */
    private synchronized void releaseSocket() {
        Log.i(TAG, "[releaseSocket]start...");
        if (releaseThreadService == null) {
            releaseThreadService = Executors.newSingleThreadExecutor();
        }
        Future<Integer> future = releaseThreadService.submit(new ReleaseSocketThread());
        try {
            // A timeout or failure is only printed; the close task may still finish later on the
            // release executor.
            Integer result = future.get(500, TimeUnit.MILLISECONDS);
            Log.i(TAG, "[releaseSocket]ret:" + result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.i(TAG, "[releaseSocket]end");
    }

}
