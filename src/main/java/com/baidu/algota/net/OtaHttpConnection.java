/*
 * Sends the OTA client's two kinds of HTTP request. One is a JSON POST that adds SDK, module,
 * extension and device details to the caller's body and returns the response body as bytes. The
 * other is a ranged GET that writes one slice of a file at its position on disk. Each call opens
 * its connection through the Turbonet engine when Config enables it and an engine exists, reaching
 * CronetHttpURLConnection by reflection; otherwise it uses a platform HttpURLConnection, through
 * the HTTP proxy from CommonParam.agentUrl when one is set. The connection is held in an instance
 * field only while the call runs, so that cancel() can disconnect it, and each call clears the
 * field in its finally block. HTTPS connections use DO_VERIFY, which reads the static mHostIp
 * recorded by uploads, so one instance's upload affects host verification for every instance.
 */
package com.baidu.algota.net;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.algota.CommonParam;
import com.baidu.algota.OtaServiceManager;
import com.baidu.algota.utils.internal.Config;
import com.baidu.algota.utils.internal.Utility;
import com.baidu.turbonet.net.urlconnection.CronetHttpURLConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class OtaHttpConnection {
    private static final String TAG = OtaHttpConnection.class.getSimpleName();
    /**
     * Connection of the upload in progress; set inside startUploader and reset to null by its
     * finally block and by cancel().
     */
    private HttpURLConnection mUploadConnection = null;
    /**
     * Connection of the download in progress; set inside startDownloader and reset to null by its
     * finally block and by cancel().
     */
    private HttpURLConnection mDownloadConnection = null;
    /**
     * Response stream of the latest download, kept as a field so the finally block of
     * startDownloader can close it; it is not reset afterwards.
     */
    private BufferedInputStream inputStream;
    /**
     * Host of the last upload URL that did not contain "ws"; static, empty until the first such
     * upload, and compared by convertHostname during TLS verification.
     */
    private static String mHostIp = "";
    /**
     * DNS result from the Turbonet engine for the host of the last Turbonet upload; static and
     * overwritten on every such upload, even with an empty value.
     */
    private static String mIpAddr = "";

    /**
     * Connect and read timeouts are in milliseconds, as HttpURLConnection defines them.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 9000;
    private static final String BACKUP_URL_NORTH = "203.0.113.1";
    private static final String BACKUP_URL_SOUTH = "203.0.113.2";
    /**
     * Passed to the Turbonet connection's setRequestTimeout, whose unit is defined by that
     * library.
     */
    private static final int REQUEST_TIMEOUT = 120;

    final HostnameVerifier doNotVerify = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            String verifyUrl = convertHostname(hostname);
            Log.i(TAG, "hostname : " + hostname + " verifyUrl : " + verifyUrl);
            return "vse.baidu.com".equals(verifyUrl) || "vop.baidu.com".equals(verifyUrl)
                    || "openapi.baidu.com".equals(verifyUrl) || "audiotest.baidu.com".equals(verifyUrl)
                    || "203.0.113.1".equals(verifyUrl) || "203.0.113.2".equals(verifyUrl)
                    || "httpsdns.baidu.com".equals(verifyUrl) || "upl.baidu.com".equals(verifyUrl)
                    || "dueros-voice.baidu.com".equals(verifyUrl) || "dueros-voice-open.baidu.com".equals(verifyUrl);
        }
    };

    static final HostnameVerifier DO_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            String verifyUrl = convertHostname(hostname);
            Log.d(TAG, "hostname : " + hostname + " verifyUrl : " + verifyUrl);
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

            if (Utility.isIp(hostname)) {
                return hv.verify(verifyUrl, session);
            } else {
                return hv.verify(hostname, session);
            }
        }
    };

    /**
     * Returns CommonParam.requestUrl only when hostname equals mHostIp and is none of the six
     * listed names; otherwise returns hostname unchanged. A null hostname reaches hostname.equals
     * and throws NullPointerException.
     */
    private static String convertHostname(String hostname) {
        String finalHostname = hostname;
        if (!"vse.baidu.com".equals(hostname) && !"vop.baidu.com".equals(hostname)
                && !"openapi.baidu.com".equals(hostname)
                && !"dueros-voice.baidu.com".equals(hostname)
                && !"upl.baidu.com".equals(hostname)
                && !"audiotest.baidu.com".equals(hostname)
                && hostname.equals(mHostIp)
        ) {
            finalHostname = CommonParam.requestUrl;
        }

        return finalHostname;
    }

    private OtaHttpConnection() {
    }


    /**
     * Each call returns a new instance, so the connection fields of one transfer belong to that
     * instance alone, while mHostIp and mIpAddr stay shared.
     */
    public static OtaHttpConnection newOtaHttpConnection() {
        return new OtaHttpConnection();
    }

    /**
     * Builds an HTTP proxy from CommonParam.agentUrl, or returns null when it is empty or the URL
     * cannot be parsed or its host resolved; callers then connect directly. The resolved address
     * only feeds the log line, and the socket address is built from the host name.
     */
    private Proxy setAgent() {
        String agentUrl = CommonParam.agentUrl;

        Proxy proxy = null;
        if (!TextUtils.isEmpty(agentUrl)) {
            try {
                URL url = new URL(agentUrl);
                InetAddress inetAddress = InetAddress.getByName(url.getHost());
                String ip = inetAddress.getHostAddress();
                Log.e(TAG, "ip: " + ip + " port: " + url.getPort());
                SocketAddress socketAddress = new InetSocketAddress(url.getHost(), url.getPort());
                proxy = new Proxy(Proxy.Type.HTTP, socketAddress);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return proxy;
    }

    /**
     * cancel the connection
     */
    public void cancel() {
        Log.i(TAG, "cancel");
        // Each field is set to null in a finally block, so it is cleared even when disconnect
        // throws; a running startUploader or startDownloader is expected to fail on its next use
        // of the connection and return its failure value.
        if (mUploadConnection != null) {
            try {
                mUploadConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mUploadConnection = null;
            }
        }

        if (mDownloadConnection != null) {
            try {
                mDownloadConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDownloadConnection = null;
            }
        }
        Log.i(TAG, "cancel end");
    }

    /**
     * 下载一个分片并写入本地文件
     *
     * @param url    下载地址
     * @param path   本地文件路径
     * @param offset 分片序号
     * @param size   分片大小
     * @return 响应码，-1 参数为空，-2 下载异常，-3 连接为空
     */
    public int startDownloader(String url, String path, int offset, int size) {
        Log.i(TAG, "[startDownloader...]url=" + url);
        Log.i(TAG, "[startDownloader...]path=" + path + "index:" + offset + "--fragmentSize:" + size);
        // Returns -1 before any network or file access.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) {
            Log.e(TAG, "path or url is empty");
            return -1;
        }

        // -2 stays the result for any exception. With the standard HttpURLConnection an HTTP error
        // status throws from getInputStream, so it also ends here, before getResponseCode.
        int resCode = -2;
        RandomAccessFile ra = null;

        try {
            URL url1;
            // Turbonet is used only when Config enables it and the engine singleton holds an
            // engine; otherwise the platform connection is used.
            if (Config.isUseTurbonet() && (TurbonetEngine.getInstance().getTurbonetEngine() != null)) {
                Log.d(TAG, "setupDownloadConnection use Turbonet");
                url1 = TurbonetEngine.getInstance().getTurbonetUrl(url, false);
                int version = CronetHttpURLConnection.a;
                Class[] paramType = new Class[2];
                paramType[0] = URL.class;
                paramType[1] = com.baidu.turbonet.net.TurbonetEngine.class;
                // The static openConnection(URL, engine) of CronetHttpURLConnection is looked up
                // and invoked with a null receiver; any reflective failure here or below throws,
                // and the download returns -2.
                Method method = CronetHttpURLConnection.class.getDeclaredMethod("openConnection", paramType);
                Object conn = method.invoke(null, url1, TurbonetEngine.getInstance().getTurbonetEngine());
                // 超时参数设置
                Method setRequestTimeout = conn.getClass().getDeclaredMethod("setRequestTimeout", int.class);
                setRequestTimeout.invoke(conn, REQUEST_TIMEOUT);
                // 是否自动解压缩参数设置
                Method disableResponseAutoUngzip = conn.getClass().getMethod("disableResponseAutoUngzip");
                // Automatic gunzip is disabled, so the bytes written to disk are the bytes the
                // server sent for the Range.
                disableResponseAutoUngzip.invoke(conn);
                Method method1 = conn.getClass().getMethod("needFlushDataImmediately", boolean.class);
                method1.invoke(conn, true);

                mDownloadConnection = (HttpURLConnection) conn;
                mDownloadConnection.setRequestProperty("Host", url1.getHost());
            } else {
                Log.d(TAG, "setupDownloadConnection use HttpURLConnection");
                Proxy proxy = null;
                // The proxy is rebuilt from CommonParam.agentUrl on every call, so a change to it
                // applies from the next transfer.
                if ((proxy = setAgent()) != null) {
                    mDownloadConnection = (HttpURLConnection) new URL(url).openConnection(proxy);
                } else {
                    mDownloadConnection = (HttpURLConnection) new URL(url).openConnection();
                }
            }

            // Returning -3 from inside the try still runs the finally block, which clears
            // mDownloadConnection.
            if (mDownloadConnection == null) {
                Log.d(TAG, "mDownloadConnection is null");
                return -3;
            }

            // Only connections that are HttpsURLConnection instances get DO_VERIFY; a Turbonet
            // connection gets it only if its class extends that type.
            if (mDownloadConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) mDownloadConnection).setHostnameVerifier(DO_VERIFY);
            }
            mDownloadConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            mDownloadConnection.setConnectTimeout(CONNECT_TIMEOUT);
            mDownloadConnection.setReadTimeout(READ_TIMEOUT);
            mDownloadConnection.setRequestMethod("GET");
            mDownloadConnection.setRequestProperty("Connection", "Keep-Alive");

            /**
             * 断点传输指令
             */
            long startPos = (long) offset * size;
            // offset is a slice index, not a byte offset. For example offset 3 and size 4096 give
            // bytes=12288-16383. The product is a long, so slices beyond 2^31-1 bytes are
            // addressed correctly.
            long endPos = startPos + size - 1;
            mDownloadConnection.setRequestProperty("Range", "bytes="
                    + startPos + "-" + endPos);
            Log.i(TAG, "compeltesize:" + startPos + ", endPos:" + endPos);
            /**
             * 接收服务器返回的输入流
             */
            inputStream = new BufferedInputStream(
                    mDownloadConnection.getInputStream());
            /**
             * 建立一个可存取字节的文件用来保存服务器返回的数据
             */
            ra = new RandomAccessFile(path, "rws");
            // The file is opened in "rws" mode, so every write is synced to storage together with
            // metadata. Seeking to startPos puts this slice at its absolute position, and seeking
            // past the current end lets slices be written in any order.
            ra.seek(startPos);

            /**
             * 从流中读取数据 写入到本地文件
             */
            int fileSize = 0;
            int regionLength = 0;
            byte[] buffer = new byte[4096];
            // Reads until size bytes are counted or the stream ends, writing every byte read. For
            // example, size 10000 with 4096-byte reads counts 4096, 8192, then 12288 if the server
            // sends more than the Range, and all of those bytes are written.
            while (fileSize < size) {
                regionLength = inputStream.read(buffer);
                Log.i(TAG, "fileSize=" + fileSize + ", regionLength="
                        + regionLength);
                // End of stream (-1) ends the loop with fewer than size bytes written, and the
                // method still returns the response code as usual.
                if (regionLength <= 0) {
                    break;
                }
                fileSize += regionLength;
                ra.write(buffer, 0, regionLength);
            }

            // Read after the body, so it gives the status of this ranged request: typically 206
            // for partial content, or 200 if the server ignored the Range.
            resCode = mDownloadConnection.getResponseCode();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The nested try makes sure the inner finally clears mDownloadConnection even when
            // disconnect or ra.close() throws.
            try {
                closeSilent(inputStream);
                if (mDownloadConnection != null) {
                    mDownloadConnection.disconnect();
                }
                if (ra != null) {
                    ra.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDownloadConnection = null;
            }
        }

        Log.i(TAG, "responseCode:" + resCode);
        return resCode;
    }

    /**
     * Returns the response body only for HTTP 200; any other status, a null connection or any
     * exception gives null. readLine drops the line breaks, and both decoding and getBytes use the
     * platform default charset. s must parse as a JSON object with a device_info object, or the
     * parse or deviceObj.put throws and null is returned.
     */
    public byte[] startUploader(String url, byte[] s) {
        byte[] res = null;
        OutputStream out = null;
        BufferedReader in = null;
        String head = new String(s);
        Log.i(TAG, "[startUploader] url = " + url + "-head-" + head);
        try {
            /*
             * 将请求头与sdk版本、模块信息、扩展信息及设备信息合并
             * extension由调用者提供
             */
            JSONObject json = new JSONObject(new String(s));
            json.put("sdk_version", OtaServiceManager.getInstance().sdkVersion);
            // sdk_version, module_info and extension overwrite any keys of the same names in s;
            // module_info is rebuilt from mModuleMap on every call.
            JSONObject moduleMap = new JSONObject(OtaServiceManager.getInstance().mModuleMap);
            json.put("module_info", moduleMap);
            JSONObject extensionMap = OtaServiceManager.getInstance().externalObj;
            json.put("extension", extensionMap);
            JSONObject deviceObj = json.optJSONObject("device_info");
            // space_surplus is the free space available, as StatFs reports it at request time, on
            // the filesystem that holds the OTA file path.
            StatFs statFs = new StatFs(OtaServiceManager.getInstance().getFilePath());
            deviceObj.put("space_surplus", statFs.getAvailableBytes());
            deviceObj.put("device_os_version", Build.VERSION.RELEASE);
            deviceObj.put("device_model", Build.MODEL);
            deviceObj.put("network_state", Utility.getWifiOr2gOr3G(OtaServiceManager.getInstance().mContext));

            Log.i(TAG, "path=" + OtaServiceManager.getInstance().getFilePath());
            Log.i(TAG, json + "");

            // mHostIp is updated only when the whole URL lacks the substring "ws"; a URL
            // containing "ws" anywhere, or one that fails to parse, leaves the previous value in
            // place.
            if (!url.contains("ws")) {
                try {
                    mHostIp = new URL(url).getHost();
                    Log.d(TAG, "url: " + url + " mHostIp: " + mHostIp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            URL url1;
            if (Config.isUseTurbonet() && (TurbonetEngine.getInstance().getTurbonetEngine() != null)) {
                Log.d(TAG, "ota setupUploadConnection use Turbonet");
                url1 = TurbonetEngine.getInstance().getTurbonetUrl(url, false);
                int version = CronetHttpURLConnection.a;
                Class[] paramType = new Class[2];
                paramType[0] = URL.class;
                paramType[1] = com.baidu.turbonet.net.TurbonetEngine.class;
                Method method = CronetHttpURLConnection.class.getDeclaredMethod("openConnection", paramType);
                Object conn = method.invoke(null, url1, TurbonetEngine.getInstance().getTurbonetEngine());
                // 超时参数设置
                Method setRequestTimeout = conn.getClass().getDeclaredMethod("setRequestTimeout", int.class);
                setRequestTimeout.invoke(conn, REQUEST_TIMEOUT);
                Method method1 = conn.getClass().getMethod("needFlushDataImmediately", boolean.class);
                method1.invoke(conn, true);

                Method method2 = conn.getClass().getMethod("setNoNeedResponse", boolean.class);
                method2.invoke(conn, true);

                String hostName = url1.getHost();
                String schema = url1.getProtocol();
                // When the engine has a non-empty DNS result for the host, it is passed to
                // setDestinationAddress, while the Host header below keeps the original host name.
                mIpAddr = TurbonetEngine.getInstance().getDnsResult(hostName);
                Log.d(TAG, "[setupUploadConnection] scheme:" + schema + " mIpAddr: " + mIpAddr);
                if (!TextUtils.isEmpty(mIpAddr)) {
                    Log.d(TAG, "uploadConnection set ipAddressAndPort:" + mIpAddr);
                    Class[] paramType1 = new Class[] {String.class};
                    Method setHostName = conn.getClass().getDeclaredMethod("setDestinationAddress", paramType1);
                    setHostName.invoke(conn, new Object[]{mIpAddr});
                }
                mUploadConnection = (HttpURLConnection) conn;
                mUploadConnection.setRequestProperty("Host", hostName);
            } else {
                Log.d(TAG, "ota setupUploadConnection use HttpURLConnection");
                Proxy proxy = null;
                if ((proxy = setAgent()) != null) {
                    mUploadConnection = (HttpURLConnection) new URL(url).openConnection(proxy);
                } else {
                    mUploadConnection = (HttpURLConnection) new URL(url).openConnection();
                }
            }

            if (mUploadConnection == null) {
                Log.d(TAG, "mUploadConnection is null");
                return res;
            }
            if (mUploadConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) mUploadConnection).setHostnameVerifier(DO_VERIFY);
            }
            // 获取url中host对应的ip地址
            InetAddress x = InetAddress.getByName(new URL(url).getHost());
            String m = x.getHostAddress();
            Log.i(TAG, "ip address = " + m);
            mUploadConnection.setRequestMethod("POST");

            mUploadConnection.setDoInput(true);
            mUploadConnection.setDoOutput(true);
            mUploadConnection.setUseCaches(false);

            mUploadConnection.setRequestProperty("Content-Type", "application/octet-stream");
            mUploadConnection.setConnectTimeout(CONNECT_TIMEOUT);
            mUploadConnection.setReadTimeout(READ_TIMEOUT);

            // getOutputStream connects implicitly, so the method, flags and timeouts must be set
            // before this line, and the later connect() call has no further effect.
            out = mUploadConnection.getOutputStream();

            out.write(json.toString().getBytes());
            out.flush();
            mUploadConnection.connect();
            int responseCode = mUploadConnection.getResponseCode();
            Log.i(TAG, "[startUploader] responseCode = " + responseCode);
            // Only 200 is accepted; other 2xx codes such as 201 also return null.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = new BufferedReader(new InputStreamReader(mUploadConnection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "[startUploader] result = " + result.toString());

                String temp = result.toString();

                res = temp.getBytes();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The nested try makes sure mUploadConnection is cleared even when disconnect throws;
            // the reader is closed only on the 200 path above.
            try {
                closeSilent(out);
                if (mUploadConnection != null) {
                    mUploadConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mUploadConnection = null;
            }

        }
        return res;
    }

    /**
     * Logs a failed close instead of throwing it, so cleanup in a finally block cannot replace the
     * caller's result; null is ignored.
     */
    private void closeSilent(Closeable is) {
        if (null == is)
            return;
        try {
            if (is != null)
                is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
