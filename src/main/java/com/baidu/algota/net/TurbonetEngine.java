/*
 * Holds one process-wide handle to a turbonet networking engine, built through reflection from its
 * builder and configured with DNS, QUIC, preconnect, proxy and network-quality settings. Callers
 * set the cuid, library path, preconnect host and extra parameters first, then call init with a
 * Context, because those values are only read while the builder is configured. Settings pass
 * through a static map that getTurbonetParams refreshes and init reads. After init, getDnsResult,
 * getTurbonetUrl and onNetworkQualityStats use the built engine, and a successful shutdownEngine
 * clears it so init can build again.
 */
package com.baidu.algota.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.algota.CommonParam;
import com.baidu.turbonet.net.WebSocket;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TurbonetEngine {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile TurbonetEngine mInstance;
    private Context mContext;
    /**
     * Set by init or setTurbonetEngine; while it is non-null, init returns at once without
     * rebuilding.
     */
    private Object turbonetEngineObj = null;
    /**
     * Becomes true only after every builder step in init has succeeded, and false again after a
     * successful shutdown.
     */
    private boolean hasInit = false;
    private String mCuid = "";
    private String libraryPath = "";
    private WebSocket mWebSocket = null;
    /**
     * Stays null if the library class cannot be loaded, in which case the reflective lookups in
     * getDnsResult and shutdownEngine throw and are caught.
     */
    private Class turbonetEngineCls;
    private SampleNetworkQualityListener sampleNetworkQualityListener = null;
    private int reconnect = 3;

    private static final String TAG = TurbonetEngine.class.getSimpleName();
    private static String preConnectHost;
    private static String preConnectUrl = "https://edge.host.example|2,https://quic.host.example|1,";
    private static String quicHost = "quic.host.example";
    public static final int TYPE_ENGINE_LEFT = 1;
    public static final int TYPE_ENGINE_RIGHT = 2;
    public static boolean useTestUrl = false;
    public static boolean useExternalEngine = true;
    /**
     * Static, so parameters given through setTurbonetParams apply to every init call in the
     * process.
     */
    private static HashMap turbonetParams = new HashMap<>();
    // TB vip 1
    public static String tcpVipTB = "203.0.113.10";
    public static String tcpVipTN = "203.0.113.20";
    public static String quicVipTB = "203.0.113.10";
    public static String quicVipTN = "203.0.113.20";
    public static String[] protocol = new String[]{"websocket"};

    //WebSocket Status
    public static final int WEBSOCKETOPEN = 10;
    public static final int WEBSOCKETFAILURE = 12;
    public static final int WEBSOCKETCLOSE = 13;
    public static final int WEBSOCKETCLOSERROR = 14;
    public static final int WEBSOCKETMESSAGE = 21;

    /**
     * The lock is taken only on the first calls, while no instance exists yet.
     */
    public static TurbonetEngine getInstance() {
        if (mInstance == null) {
            synchronized (TurbonetEngine.class) {
                if (mInstance == null) {
                    mInstance = new TurbonetEngine();
                }
            }
        }
        return mInstance;
    }

    /**
     * Loads the engine class once so later reflective calls can look up its methods; a missing
     * class is only printed.
     */
    private TurbonetEngine() {
        try {
            turbonetEngineCls = Class.forName("com.baidu.turbonet.net.TurbonetEngine");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getPreConnectHost() {
        return preConnectHost;
    }

    /**
     * The five keys written here are reset on every call, so values given for them through
     * setTurbonetParams are replaced, while other keys such as accountId or dnsTag remain as
     * given.
     */
    public static HashMap getTurbonetParams() {
        turbonetParams.put("enableBaiduDns", true);
        turbonetParams.put("enableQuic", true);
        turbonetParams.put("enablePreconn", true);
        turbonetParams.put("addPreconnPrefixes", preConnectUrl);
        turbonetParams.put("setForcedQuicHints", quicHost + ":443");
        turbonetParams.put("addBdnsBackupHosts", "edge.host.example|" + tcpVipTB + ";" + tcpVipTN + "," + "quic.host.example|" + quicVipTB + ";" + quicVipTN + "," + "test.host.example|" + tcpVipTB + ";" + tcpVipTN + ",");
        return turbonetParams;

    }

    public static void setPreConnectHost(String mHost) {
        Log.i(TAG, "setPreConnectHost : " + mHost);
        preConnectHost = mHost;
        preConnectUrl = "https://" + preConnectHost + "|2,https://quic.host.example|1,";
    }

    /**
     * An object set here also makes init a no-op; getDnsResult invokes resolveHost on it through
     * turbonetEngineCls, so it needs to be of that class.
     */
    public void setTurbonetEngine(Object mObject) {
        this.turbonetEngineObj = mObject;
    }

    /**
     * Returns an empty string when no engine exists or when the reflective call throws, so callers
     * cannot tell a failure from an empty answer.
     */
    public String getDnsResult(String host) {

        String ipaddress = "";
        TurbonetEngine engine = com.baidu.algota.net.TurbonetEngine.getInstance();
        Object turbonetEngine = engine.getTurbonetEngine();

        if (turbonetEngine != null) {
            try {
                Log.d(TAG, "getDnsResult start:" + System.currentTimeMillis());
                // The lookup needs this exact parameter list; a missing method throws
                // NoSuchMethodException, which the catch below absorbs.
                Method resolveHost = turbonetEngineCls.getDeclaredMethod("resolveHost", String.class, boolean.class, int.class);
                ipaddress = (String) resolveHost.invoke(turbonetEngineObj, host, false, 500);

                Log.d(TAG, "getDnsResult end:" + System.currentTimeMillis());
                Log.d(TAG, "getDnsResult ipAddress:" + ipaddress);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return ipaddress;
    }

    public synchronized Object getTurbonetEngine() {

        return turbonetEngineObj;
    }

    public URL getTurbonetUrl(String url, boolean isQuic) throws MalformedURLException {

        URL mTurbonetUrl;

        if (isQuic) {
            url = url.replace(new URL(url).getHost(), quicHost) + "_qc";
            mTurbonetUrl = new URL(url);
        } else {
            mTurbonetUrl = new URL(url);
        }
        Log.i(TAG, "getTurbonetUrl url=" + url + " ,isQuic=" + isQuic);
        return mTurbonetUrl;

    }

    /**
     * Synchronized so concurrent callers build at most one engine. Any builder failure is logged,
     * and hasInit stays false so a later call can retry.
     */
    public synchronized void init(Context mContext) {

        if (turbonetEngineObj != null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (hasInit) {
            return;
        }
        // Keeps the application context, not the caller's, so the singleton does not hold on to a
        // short-lived Context.
        this.mContext = mContext.getApplicationContext();

        try {
            Class turbonetEngineBuilder = Class.forName("com.baidu.turbonet.net.TurbonetEngine$Builder");
            Constructor builderConstructor = turbonetEngineBuilder.getDeclaredConstructor(Context.class);
            Method builderMethod;
            Object builderObject = null;
            builderObject = builderConstructor.newInstance(this.mContext);

            // The null checks supply defaults, but getTurbonetParams has just written all five of
            // these keys, so the map values are used.
            HashMap params = getTurbonetParams();
            boolean enableBaiduDns = params.get("enableBaiduDns") == null ? true : (boolean) params.get("enableBaiduDns");
            boolean enableQuic = params.get("enableQuic") == null ? true : (boolean) params.get("enableQuic");
            boolean enablePreconn = params.get("enablePreconn") == null ? true : (boolean) params.get("enablePreconn");
            String forcedQuicHints = params.get("setForcedQuicHints") == null ? quicHost + ":443" : (String) params.get("setForcedQuicHints");
            String preconnPrefixes = params.get("addPreconnPrefixes") == null ? preConnectUrl : (String) params.get("addPreconnPrefixes");

            // Each setter is looked up by name and parameter types; if any is missing, the whole
            // build is abandoned in the outer catch.
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("setAppName", String.class);
            builderMethod.invoke(builderObject, "vse");
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("setAppVersion", String.class);
            builderMethod.invoke(builderObject, "1.0");
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("setAppCuid", String.class);
            builderMethod.invoke(builderObject, mCuid);
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("enableBaiduDns", boolean.class);
            builderMethod.invoke(builderObject, enableBaiduDns);
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("enableQuic", boolean.class);
            builderMethod.invoke(builderObject, enableQuic);
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("setForcedQuicHints", String.class);
            builderMethod.invoke(builderObject, forcedQuicHints);

            // 如需定制preconnect，在这里启用
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("enablePreconn", boolean.class);
            builderMethod.invoke(builderObject, enablePreconn);
            // Prefixes are added here from the map and again below, so the builder receives both
            // calls.
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("addPreconnPrefixes", String.class);
            builderMethod.invoke(builderObject, preconnPrefixes);

            // 用户网络自适应
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("enableNetworkQualityEstimator", boolean.class, String.class);
            builderMethod.invoke(builderObject, true, "");

            // 需要手动加载turbonet.so，设置该路径
            if (!TextUtils.isEmpty(libraryPath)) {
                builderMethod = turbonetEngineBuilder.getDeclaredMethod("setLibraryName", String.class);
                builderMethod.invoke(builderObject, libraryPath);
            }

            if (!TextUtils.isEmpty(CommonParam.requestUrl)) {
                StringBuilder sb = new StringBuilder();
                sb.append("https://");
                sb.append(CommonParam.requestUrl);
                sb.append("|2,https://quic.host.example|1,");
                Log.d(TAG, "addPreconnPrefixes:" + sb.toString());
                builderMethod = turbonetEngineBuilder.getDeclaredMethod("addPreconnPrefixes", String.class);
                builderMethod.invoke(builderObject, sb.toString());
            } else if (useTestUrl) {
                builderMethod = turbonetEngineBuilder.getDeclaredMethod("addPreconnPrefixes", String.class);
                builderMethod.invoke(builderObject, "https://test.host.example|2,https://quic.host.example|1,");
            } else {
                builderMethod = turbonetEngineBuilder.getDeclaredMethod("addPreconnPrefixes", String.class);
                builderMethod.invoke(builderObject, preConnectUrl);
            }

            // These stay null unless set through setTurbonetParams, and are passed on unchanged.
            String mAccountId = (String) params.get("accountId");
            String mSecret = (String) params.get("dnsSecret");
            String mTag = (String) params.get("dnsTag");
            // The value must be an Integer, otherwise the cast throws and init fails in the outer
            // catch.
            int mDelayed = params.get("dnsStartDelay") == null ? 0 : (int) params.get("dnsStartDelay");

            builderMethod = turbonetEngineBuilder.getDeclaredMethod("enableBceHttpDns", String.class, String.class, String.class);
            builderMethod.invoke(builderObject, mAccountId, mSecret, mTag);
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("setHttpDnsStartDelay", int.class);
            builderMethod.invoke(builderObject, mDelayed);

            // 代理
            String agentUrl = CommonParam.agentUrl;
            // The proxy step has its own catch, so a bad proxy URL or an unresolvable host only
            // skips the proxy and the build continues.
            if (!TextUtils.isEmpty(agentUrl)) {
                try {
                    Log.d(TAG, "setHttpProxy begin");
                    URL proxy = new URL(agentUrl);
                    // Resolves the proxy host to a literal address with a blocking lookup while
                    // init holds the lock; a URL without an explicit port passes -1.
                    String ip = InetAddress.getByName(proxy.getHost()).getHostAddress();
                    Log.d(TAG, "proxy ip: " + ip + " port: " + proxy.getPort());

                    builderMethod = turbonetEngineBuilder.getDeclaredMethod("setProxyForApp", Proxy.Type.class, String.class, int.class);
                    builderMethod.invoke(builderObject, Proxy.Type.HTTP, ip, proxy.getPort());
                    Log.d(TAG, "setHttpProxy end");

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "SetAgent fail: agent url not invalid!");
                }

            }

            // Applies a fixed JSON configuration string to the builder before build.
            builderMethod = turbonetEngineBuilder.getDeclaredMethod("applyBaiduConfiguration", String.class);
            builderMethod.invoke(builderObject, "{  \"conn\": {    \"preconnect_first_start_delay\": 500,    \"maintain_check_interval\": 7210,  },  \"bdns\": {    \"label\": \"vse\",    \"force_http_dns_to_v2\": true,  },"
                    + "\"ssl\": {"
                    + "\"zero_rtt_enabled\": false,"
                    + "},  \"nq\": {     \"network_quality_enabled\": true,     \"watch_all\": true,     \"rejudge_interval_sec\": 10,     \"weak_window_sec\": 30,     \"weak_min_cnt\": 10,     \"probe_enabled\": false,     \"weak_policy_tcp_retrans_enable\": true,     \"weak_policy_tcp_retrans_percentage\": 30,     \"weak_policy_tcp_recv_len_enable\": false,     \"weak_policy_http_ttfb_enable\": true,     \"weak_policy_http_ttfb_threshold_ms\": 800,     \"weak_policy_http_ttfb_percentage\": 30,     \"weak_policy_tcp_rtt_enable\": true,     \"weak_policy_tcp_rtt_threshold_ms\": 500,     \"weak_policy_tcp_rtt_percentage\": 30,     \"debug_log\": false,  },}");

            builderMethod = turbonetEngineBuilder.getDeclaredMethod("addBdnsBackupHosts", String.class);
            builderMethod.invoke(builderObject, "edge.host.example|" + tcpVipTB + ";" + tcpVipTN + "," + "quic.host.example|" + quicVipTB + ";" + quicVipTN + "," + "test.host.example|" + tcpVipTB + ";" + tcpVipTN + ",");

            builderMethod = turbonetEngineBuilder.getDeclaredMethod("build");
            // Only after build does turbonetEngineObj become non-null, which later turns init into
            // an early return.
            turbonetEngineObj = builderMethod.invoke(builderObject);

            Log.d(TAG, "TurbonetEngineObj = " + turbonetEngineObj);
            //QNE listener
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {
                sampleNetworkQualityListener = new SampleNetworkQualityListener(executor);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the listener could not be created, neither the interceptor nor the quality
            // listener is registered, but the engine is still kept.
            if (sampleNetworkQualityListener != null) {
                ((com.baidu.turbonet.net.TurbonetEngine) turbonetEngineObj).startAltQuicInterceptor();
                ((com.baidu.turbonet.net.TurbonetEngine) turbonetEngineObj).addNetworkQualityListener(sampleNetworkQualityListener);

            }
            Log.d(TAG, "turbonet init successfully");
            // Set last, so an exception in any step above leaves it false.
            hasInit = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "turbonet lib init failed ");
        }

    }

    /**
     * Asks the engine for network quality statistics, delivered to the listener registered in
     * init; does nothing before a successful init or when that listener was not created.
     */
    public void onNetworkQualityStats() {

        // 获取网络质量信息
        if (turbonetEngineObj != null && sampleNetworkQualityListener != null) {
            ((com.baidu.turbonet.net.TurbonetEngine) turbonetEngineObj).getNetworkQualityStats(sampleNetworkQualityListener);
        }
    }

    /**
     * The reference is cleared even when shutdown throws, but hasInit then stays true and init
     * keeps returning early.
     */
    public synchronized void shutdownEngine() {
        if (turbonetEngineObj != null) {
            try {
                Method shutdown = turbonetEngineCls.getDeclaredMethod("shutdown");
                shutdown.invoke(turbonetEngineObj);
                hasInit = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            turbonetEngineObj = null;
        }
    }


    /**
     * Takes effect only for an engine built after this call, since init passes mCuid to the
     * builder.
     */
    public void setCuid(String mCuid) {
        Log.i(TAG, "cuid = " + mCuid);
        this.mCuid = mCuid;
    }


    /**
     * Passed to the builder's setLibraryName during init only when non-empty; an empty path skips
     * that call.
     */
    public void setLibraryPath(String libraryPath) {
        this.libraryPath = libraryPath;

    }

    /**
     * Copies each entry into the static map, replacing existing keys. Keys must be Strings,
     * otherwise the cast throws ClassCastException.
     */
    public void setTurbonetParams(HashMap mParams) {
        Set list = mParams.keySet();
        Iterator ite = list.iterator();
        while (ite.hasNext()) {
            String key = (String) ite.next();
            turbonetParams.put(key, mParams.get(key));
        }
    }


}
