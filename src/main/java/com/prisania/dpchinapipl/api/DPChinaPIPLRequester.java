/*
 * Every call to fetchPrivacyPolicyData starts a new thread and makes a fresh request; nothing is
 * cached. request returns parsed data or throws. The worker wraps either outcome in a
 * DPWebRequestResult, so any Exception, including bad HTTP status and an empty body, reaches the
 * callback as Failure rather than escaping the thread. The callback always runs on the main
 * looper, so it can touch views; it runs once per call.
 */
package com.prisania.dpchinapipl.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.prisania.dpchinapipl.data.DPChinaPIPLData;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the privacy-policy data off the main thread and answers on the main thread.
 */
public class DPChinaPIPLRequester {
    /** The system property that points the app at another privacy-policy service. */
    public static final String PrivacyPolicyApiProperty = "dpchinapipl.privacyPolicyApi";
    /**
     * Used when the property is not set.
     */
    private static final String PrivacyPolicyApiURL = "https://privacy-api.vendor-cn.example/pipl/policy";
    /**
     * Applies separately to connecting and to each read.
     */
    private static final int TimeoutMillis = 10 * 1000;

    public interface Callback {
        void onResult(DPWebRequestResult result);
    }

    public void fetchPrivacyPolicyData(Activity activity, Callback callback) {
        // Read on the calling thread before the worker starts.
        String packageName = activity.getPackageName();
        // Bound to the main looper whatever thread calls, so the answer always lands on the main
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            DPWebRequestResult result;
            try {
                result = new DPWebRequestResult.Success<>(request(packageName));
            } catch (Exception e) {
                result = new DPWebRequestResult.Failure(e);
            }
            // An effectively final copy, so the lambda can capture it.
            DPWebRequestResult answer = result;
            mainHandler.post(() -> callback.onResult(answer));
        }).start();
    }

    private DPChinaPIPLData request(String packageName) throws Exception {
        // The property is read on every request. For the package "com.a.b", the address is
        // "<base>?bundle-identifier=com.a.b&platform=android", so the base must carry no query of
        // its own.
        String address = System.getProperty(PrivacyPolicyApiProperty, PrivacyPolicyApiURL)
                + "?bundle-identifier=" + URLEncoder.encode(packageName, "UTF-8") + "&platform=android";
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TimeoutMillis);
        connection.setReadTimeout(TimeoutMillis);
        try {
            // Any status other than 200, even another 2xx, becomes a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("privacy policy request failed: HTTP " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                DPChinaPIPLData data = new Gson().fromJson(reader, DPChinaPIPLData.class);
                // Gson returns null for an empty body; that case is turned into a failure here.
                if (data == null) {
                    throw new IllegalStateException("privacy policy response empty");
                }
                return data;
            }
        } finally {
            // Runs on success and on every failure path.
            connection.disconnect();
        }
    }
}
