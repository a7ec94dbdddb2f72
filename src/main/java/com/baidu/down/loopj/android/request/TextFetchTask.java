/*
 * Fetches a URL's body as text on a shared background pool and reports it through a FetchCallback.
 * execute queues the task; run opens a connection through UrlConnector with trustAll and
 * trustAllHost off, unpacks gzip bodies, and calls onSuccess or onFailure. Only a thrown exception
 * leads to another attempt, after a one-second pause, up to maxRetries attempts.
 */
package com.baidu.down.loopj.android.request;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class TextFetchTask implements Runnable {

    /**
     * Shared by every instance, so at most two fetches run at once and the rest wait in the pool's
     * queue.
     */
    private static final ExecutorService THREAD_POOL = Executors.newFixedThreadPool(2);

    private static final String TAG = "a";

    private Context context;

    private String url;

    private List params;

    private FetchCallback callback;

    private String method = "GET";

    /**
     * Counts attempts, not retries: 3 means up to three connections, and 0 or less skips the loop
     * and reports failure at once.
     */
    private int maxRetries = 3;

    private boolean useDnsProxy = false;

    public TextFetchTask(Context context, boolean useDnsProxy, String url, List params, FetchCallback callback) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.useDnsProxy = useDnsProxy;
        this.params = params;
        this.callback = callback;
    }

    public TextFetchTask(Context context, boolean useDnsProxy, String url, List params, FetchCallback callback, int maxRetries) {
        this(context, useDnsProxy, url, params, callback);
        this.maxRetries = maxRetries;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    private boolean isGzipEncoding(String encoding) {
        // Substring match, so "x-gzip" also counts; a missing header gives null and false.
        return encoding != null && encoding.contains("gzip");
    }


    public void execute() {
        THREAD_POOL.execute(this);
    }

    @Override
    public final void run() {
        System.currentTimeMillis();
        if(TextUtils.isEmpty(this.url)) {
            if(this.callback != null) {
                this.callback.onFailure();
            }

        } else {
            for(int attempt = 0; attempt < this.maxRetries; ++attempt) {
                Object reader = null;
                Object stream = null;

                try {
                    // A new UrlConnector per attempt, so its DNS proxy state starts fresh each
                    // time.
                    HttpURLConnection connection = (new UrlConnector(this.context, this.useDnsProxy)).openConnection4(this.url, (Map)null, this.method, this.params, false, false);
                    connection.connect();
                    // Any status other than 200 reports failure and ends the task through the
                    // return below without another attempt.
                    if(connection.getResponseCode() != 200) {
                        this.callback.onFailure();
                    } else {
                        if(this.isGzipEncoding(connection.getContentEncoding())) {
                            stream = new GZIPInputStream(connection.getInputStream());
                        } else {
                            stream = connection.getInputStream();
                        }

                        String response = "";
                        BufferedReader lineReader = new BufferedReader(new InputStreamReader((InputStream)stream));
                        reader = lineReader;

                        String line;
                        // readLine drops line terminators, so a body "a\nb" is delivered as "ab".
                        while((line = lineReader.readLine()) != null) {
                            response = response + line;
                        }

                        this.callback.onSuccess(response);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException interrupted) {
                        interrupted.printStackTrace();
                    }
                } finally {
                    // Runs on every path, including the return above, so the stream and reader are
                    // closed before the next attempt or exit.
                    if(stream != null) {
                        try {
                            ((InputStream)stream).close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if(reader != null) {
                        try {
                            ((BufferedReader)reader).close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            // Reached only after every attempt threw; with maxRetries 3 that is three failures and
            // three pauses before this call.
            if(this.callback != null) {
                this.callback.onFailure();
            }
        }

    }
}
