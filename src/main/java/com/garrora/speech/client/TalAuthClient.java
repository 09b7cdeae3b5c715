/*
 * Singleton that checks the SDK credentials and, when the license check passes, turns on the
 * shared power flag that TalAssessClient.startCheck requires before any session. Every failure is
 * reported through the callback, with code 1101 for missing fields and 10001 for a failed
 * verification.
 */
package com.garrora.speech.client;

import sdk.auth.core.license.check.AuthVerifier;

import android.text.TextUtils;
import android.util.Log;

import com.garrora.speech.Interface.TalAuthCallback;
import com.garrora.speech.entity.TalSdkParams;
import com.garrora.speech.speechrecognizer.TalConstants;
import com.garrora.speech.util.VersionInfo;

public class TalAuthClient {
    private static final String TAG = "TalAuthClient";
    private VersionInfo sdkInfo = new VersionInfo();

    private static class TalAuthClientInner {
        private static TalAuthClient INSTANCE = new TalAuthClient();
    }

    public static TalAuthClient getInstance() {
        return TalAuthClient.TalAuthClientInner.INSTANCE;
    }

    private TalAuthClient() {
    }

    public String getSdkVersion() {
        // Falls back to "1.0" only when no version object exists.
        return this.sdkInfo != null ? this.sdkInfo.getVersion() : "1.0";
    }

    public void setDebug(boolean debug) {
        Log.d(TAG, "setDebug " + debug);
        TalConstants.setDebug(debug);
    }

    public void startAuthPaas(TalSdkParams sdkParams, TalAuthCallback authCallback) {
        String errorMsg = "";
        if (sdkParams == null) {
            Log.d(TAG, "startAuthPaas sdkParams null please check");
            errorMsg = "sdkParam empty please check";
        } else {
            String appId = sdkParams.getAppId();
            String appKey = sdkParams.getAppKey();
            String accessId = sdkParams.getAccessId();
            String accessKey = sdkParams.getAccessKey();
            // Fields are checked in the order appId, appKey, accessId, accessKey. The first empty
            // one sets the message, and onFail with 1101 is reported below.
            if (TextUtils.isEmpty(appId)) {
                Log.d(TAG, "startAuthPaaS appId empty please check");
                errorMsg = "please configure appId";
            } else if (TextUtils.isEmpty(appKey)) {
                Log.d(TAG, "startAuthPaaS appKey empty please check");
                errorMsg = "please configure appKey";
            } else if (TextUtils.isEmpty(accessId)) {
                Log.d(TAG, "startAuthPaaS accessId empty please check");
                errorMsg = "please configure accessId";
            } else {
                if (!TextUtils.isEmpty(accessKey)) {
                    // Parameters are stored before verification and stay stored even if
                    // verification fails.
                    TalConstants.setAuthParams(sdkParams);
                    // Only appId and appKey are passed to the verifier, although all four fields
                    // must be non-empty.
                    boolean auth = AuthVerifier.verify(appId, appKey);
                    Log.d(TAG, "startAuthPaaS verify status:" + auth);
                    if (auth) {
                        authCallback.onSuccess();
                        // onSuccess runs before the power flag is set, so a session started from
                        // inside the callback is still rejected with 1100.
                        TalConstants.setPowerStatus(true);
                    } else {
                        authCallback.onFail(10001, "auth fail please check");
                    }

                    // Returns here so that a verified or failed check does not also reach the 1101
                    // report below.
                    return;
                }

                Log.d(TAG, "startAuthPaaS accessKey empty please check");
                errorMsg = "please configure accessKey";
            }
        }
        authCallback.onFail(1101, errorMsg);
    }
}
