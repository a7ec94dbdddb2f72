/*
 * Builds configured HttpURLConnections: it can swap the URL's host for an address from DNSProxy,
 * applies timeouts, headers and redirect policy, installs TLS trust and hostname verifiers for
 * HTTPS, and writes a form-encoded body for POST. resolveHost leaves a one-shot verifier and the
 * original host in instance fields that openConnection4 consumes for the same connection, so this
 * state is shared between those two steps. Timeouts are static, and refreshTimeouts changes them
 * for every instance.
 */
package com.baidu.down.loopj.android.request;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.down.loopj.android.http.m;
import com.baidu.down.loopj.android.http.n;
import com.baidu.down.utils.PreferenceHelper;
import com.baidu.uaq.dnsproxy.DNSProxy;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class UrlConnector {
	private Context context;
	/**
	 * 30 s by default; refreshTimeouts sets both to 60 s when isSlowNetwork is true.
	 */
	private static int connectTimeout = 30 * 1000;
	private static int readTimeout = 30 * 1000;
	private static final String TAG = "c";
	private boolean followRedirects = true;
	private m clientConfig;
	private RetryHandler retryHandler;

	private boolean useDnsProxy = false;
	
	private HostnameVerifier pendingVerifier;
	private String dnsHost = "";

	/**
	 * On a non-empty DNSProxy answer, every occurrence of the host text in the URL is replaced by
	 * it and dnsHost and pendingVerifier are set; any other outcome returns the URL unchanged.
	 */
	private String resolveHost(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				URL url_Str = new URL(url);
				String host = url_Str.getHost();
				System.currentTimeMillis();
				JSONObject jObject = DNSProxy.getInstance(context).getIPByDomains(host);
				if (jObject != null && !TextUtils.isEmpty(jObject.getString(host))) {
					url = url.replace(host, jObject.getString(host));
					dnsHost = host;
					pendingVerifier = new DnsHostnameVerifier(this, host);
					return url;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Clearing the flag turns the proxy off for every later call on this instance.
		useDnsProxy = false;
		return url;
	}

	private boolean shouldUseDnsProxy() {
		if (!useDnsProxy) {
			return false;
		}

		// Both the constructor flag and the stored host type preference must select the DNS proxy.
		return PreferenceHelper.getString(context, "pref_config_host_type", PreferenceHelper.HOST_TYPE_DEFAULT).equals(PreferenceHelper.HOST_TYPE_DNS_PROXY) ? true : false;
	}

    /**
     * This form leaves retryHandler null and skips refreshTimeouts, so the static timeouts keep
     * their last values.
     */
    public UrlConnector(Context context, boolean useDnsProxy) {
        this.context = context.getApplicationContext();
        configureKeepAlive();
        clientConfig = new m(this.context);
        this.useDnsProxy = useDnsProxy;
    }

	public UrlConnector(Context context, long[] retryIntervals) {
		this.context = context.getApplicationContext();
		configureKeepAlive();
		refreshTimeouts();
		retryHandler = new RetryHandler(retryIntervals);
	}

	private void configureKeepAlive() {
		// Below API 8 keep-alive is switched off for the whole process through a system property.
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Each pair is prefixed with '&': pairs (a, 1) and (b, x y) give "&a=1&b=x%20y", and an empty
	 * list gives "".
	 */
	private String encodeParams(List params, boolean encoding) {
		StringBuffer encodedParams = new StringBuffer();
		Iterator i = params.iterator();
		while (i.hasNext()) {
			NameValuePair nvp = (NameValuePair) i.next();
			encodedParams.append('&');
			String name = nvp.getName();
			if (encoding)
				name = Uri.encode(name);
			encodedParams.append(name);
			encodedParams.append('=');
			encodedParams.append(Uri.encode(nvp.getValue()));

		}
		return encodedParams.toString();
	}

	/**
	 * GET with trustAllHost on, so AcceptAllHostnameVerifier is set unless a DNS verifier is
	 * pending.
	 */
	public HttpURLConnection openConnection5(String url, Map headerMap) throws IOException {
		return openConnection4(url, headerMap, "GET", null, false, true);
	}


	public HttpURLConnection openConnection4(String url, Map headerMap,
			String method, List params, boolean trustAll, boolean trustAllHost)
			throws IOException {
		// The host is swapped before the URL object is built, so the socket connects to the
		// resolved address.
		if (shouldUseDnsProxy())
			url = resolveHost(url);
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
				.openConnection();
		urlConnection.setConnectTimeout(connectTimeout);
		urlConnection.setReadTimeout(readTimeout);
		urlConnection.setUseCaches(false);
		urlConnection.setDoInput(true);
		urlConnection.setInstanceFollowRedirects(followRedirects);
		if (headerMap != null) {
			Iterator<String> it = headerMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				urlConnection.addRequestProperty(key, (String) headerMap.get(key));
			}

		}
		
		if (urlConnection instanceof HttpsURLConnection) {
			// If building the TLS context fails, the trace is printed and the connection keeps its
			// default socket factory.
			if (trustAll) {
				try {
					SSLContext ssl = SSLContext.getInstance("TLS");
					X509TrustManager[] tm = new X509TrustManager[] { new TrustAllManager(this) };
					ssl.init(null, tm, new SecureRandom());
					((HttpsURLConnection) urlConnection).setSSLSocketFactory(ssl.getSocketFactory());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Checks the certificate against the original name, sends that name as the Host
			// header, and clears the verifier so it serves one connection only.
			if (shouldUseDnsProxy() && pendingVerifier != null) {
				((HttpsURLConnection) urlConnection).setHostnameVerifier(pendingVerifier);

                urlConnection.addRequestProperty("host", dnsHost);
				pendingVerifier = null;
			} else {
                if (trustAllHost) {
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(new AcceptAllHostnameVerifier(this));
                }
            }
		}

		urlConnection.setRequestMethod(method);
		// With null params no body is written, and a zero fixed length lets the POST go out empty.
		if (method.equals("POST")) {
			boolean result = writeBody(urlConnection, params);
			if (!result) {
				urlConnection.setFixedLengthStreamingMode(0);
			}
		}
		return urlConnection;
	}

	public HttpURLConnection openConnection3(String url, Map headerMap,
			boolean trustAll) throws IOException {
		return openConnection4(url, headerMap, "GET", null, trustAll, true);
	}
	
	public HttpURLConnection openConnection2(String url, Map headerMap,
			boolean trustAll, boolean trustAllHost) throws IOException {
		return openConnection4(url, headerMap, "GET", null, trustAll, trustAllHost);
	}

	public void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	public boolean isSlowNetwork() {
		return clientConfig.a();
	}

	public void refreshTimeouts() {
		clientConfig = new m(context);
		connectTimeout = isSlowNetwork() ? 60 * 1000 : 30 * 1000;
		readTimeout = connectTimeout;
	}

	public n getConfig() {
		return this.clientConfig.d();
	}

	private boolean writeBody(HttpURLConnection urlConnection, List params)
			throws IOException {
		if (params == null)
			return false;
		// Uri.encode output is ASCII, so the character count used as the fixed length equals the
		// byte count written below.
		String encodeParams = encodeParams(params, true);
		urlConnection.setFixedLengthStreamingMode(encodeParams.length());
		urlConnection.setDoOutput(true);
		// add default Content-Type if user had ignored it
		if (TextUtils.isEmpty(urlConnection.getRequestProperty("Content-Type"))) {
			urlConnection.addRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
		}

		// Opening the output stream starts the request, so streaming mode, DoOutput and headers
		// must all be set before this point.
		DataOutputStream wr = new DataOutputStream(
				urlConnection.getOutputStream());
		wr.write(encodeParams.getBytes());
		wr.close();
		return true;
	}

	/**
	 * Null unless the instance was built with the retry-interval constructor.
	 */
	public RetryHandler getRetryHandler() {
		return retryHandler;
	}
}
