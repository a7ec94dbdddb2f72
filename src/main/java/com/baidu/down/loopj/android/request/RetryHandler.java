/*
 * Decides whether a failed request is retried and, when it is, blocks the calling thread for the
 * delay d[retryCount - 1], cutting the wait short once the URL becomes reachable again.
 */
package com.baidu.down.loopj.android.request;

import android.text.TextUtils;

import com.baidu.down.loopj.android.http.k;
import com.baidu.down.utils.network.NetworkStatus;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;

public class RetryHandler extends k {
	public RetryHandler(long[] retryIntervals) {
		super(retryIntervals);
	}

	public boolean retryRequest(IOException exception, int retryCount, String url, int statusCode) {
		// retryCount is 1-based and must lie between 1 and d.length, so a three-entry table allows
		// retries 1 to 3.
		boolean shouldRetry = (retryCount >= 1)
				&& (retryCount <= d.length)
				&& statusCode <= d.length * 3
				&& !a(c, exception);

        if (shouldRetry) {
			a(b, exception);
		}

		// 412 and 416 responses are never retried, even after the earlier call has run.
		if(exception instanceof HttpResponseException) {
			statusCode = ((HttpResponseException)exception).getStatusCode();
			if(statusCode == 416 || statusCode == 412) {
				return false;
			}
		}

		if (shouldRetry) {
			try {
				long intervalTime = d[retryCount - 1];
				if (intervalTime > 0) {
					// while the url is unreachable, wait in 5 second steps and stop early once it is reachable
					if(NetworkStatus.getInstance().enabled && !TextUtils.isEmpty(url) && !NetworkStatus.getInstance().isReachable(url, 5000)) {
						// Example: 12000 ms with the URL unreachable throughout sleeps 5000, 5000,
						// then the remaining 2000.
						while (intervalTime - 5000 > 0) {
							Thread.sleep(5000);
							if(NetworkStatus.getInstance().isReachable(url, 5000))
								return shouldRetry;
							intervalTime -= 5000;
						}
					}
					Thread.sleep(intervalTime);
				}
			} catch (InterruptedException e) {
			}
		} else {
			exception.printStackTrace();
		}
		return shouldRetry;
	}
}
