/*
 * Thin gate in front of android.util.Log at info and debug level only.
 */
package com.garrora.speech.asr;

import android.util.Log;

import com.garrora.speech.speechrecognizer.TalConstants;

/**
 * SDK logging, quiet unless TalAuthClient.setDebug(true).
 */
public class TalSpeechLog {
    public static void i(String tag, String msg) {
        // The flag is checked on every call, so turning debug on or off takes effect from the next
        // line logged.
        if (TalConstants.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (TalConstants.isDebug()) {
            Log.d(tag, msg);
        }
    }
}
