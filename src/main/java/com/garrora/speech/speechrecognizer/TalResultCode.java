/*
 * Codes reach callers through onAssessError and onFail, and getMsg turns each code into its text.
 */
package com.garrora.speech.speechrecognizer;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's result codes and their messages.
 */
public class TalResultCode {
    /** The final result did not come within the result timeout. */
    public static final int RESULT_TIME_OUT = 1143;
    /** The assessment service's code for a request whose signature it refuses. */
    public static final int SERVICE_AUTH_FAIL = 40100;

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    /**
     * Fills the message table. Until it runs, getMsg answers "unknown error" for every code.
     * Calling it again only writes the same pairs.
     */
    public static synchronized void initData() {
        MESSAGES.put(1100, "sdk not authorized");
        MESSAGES.put(1101, "auth params empty");
        MESSAGES.put(1115, "assess text empty");
        MESSAGES.put(1120, "params set error");
        MESSAGES.put(1125, "start too frequently");
        MESSAGES.put(1140, "network not available");
        MESSAGES.put(1141, "connection closed");
        MESSAGES.put(1142, "sub packet timeout");
        MESSAGES.put(RESULT_TIME_OUT, "result timeout");
        MESSAGES.put(1145, "assessment in progress");
        MESSAGES.put(1146, "offline engine initializing");
        MESSAGES.put(4003, "params to json error");
        MESSAGES.put(4004, "content json error");
        MESSAGES.put(4005, "model path null or model file no exists");
        MESSAGES.put(4006, "offline engine not ready");
        MESSAGES.put(4008, "offline engine start error");
        MESSAGES.put(10001, "auth fail");
    }

    /**
     * Synchronized together with initData, because the HashMap is not safe for concurrent use.
     */
    public static synchronized String getMsg(int code) {
        String msg = MESSAGES.get(code);
        return msg != null ? msg : "unknown error";
    }

    public static String getMsgFormat(int code, String detail) {
        // getMsgFormat(1143, "no answer") gives "result timeout: no answer".
        return getMsg(code) + ": " + detail;
    }

    /** Maps a code of the assessment service to the SDK's; other codes pass unchanged. */
    public static int getResultCode(int serviceCode) {
        // 40100 becomes 10001 ("auth fail"); 1142, for example, stays 1142.
        return serviceCode == SERVICE_AUTH_FAIL ? 10001 : serviceCode;
    }
}
