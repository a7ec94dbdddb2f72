// Stand-in for Baidu's HTTP-DNS proxy SDK (com.baidu.uaq.dnsproxy), which can't be had: it answers
// the IP of each domain through the system's resolver instead of Baidu's DNS servers.
package com.baidu.uaq.dnsproxy;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSProxy {
    private static DNSProxy instance;

    private DNSProxy() {
    }

    public static synchronized DNSProxy getInstance(Context context) {
        if (instance == null) {
            instance = new DNSProxy();
        }
        return instance;
    }

    /**
     * Domains separated by ","; the answer maps each one that resolves to its IP.
     */
    public JSONObject getIPByDomains(String domains) {
        JSONObject result = new JSONObject();
        if (TextUtils.isEmpty(domains)) {
            return result;
        }
        for (String domain : domains.split(",")) {
            String host = domain.trim();
            if (host.isEmpty()) {
                continue;
            }
            try {
                result.put(host, InetAddress.getByName(host).getHostAddress());
            } catch (UnknownHostException | JSONException e) {
                // a domain that does not resolve is left out
            }
        }
        return result;
    }
}
