/*
 * Static holders for the session id and package name.
 */
package com.garrora.speech.util;

import java.util.UUID;

/**
 * The current assessment session's id, and the host app's package name.
 */
public class SessionUtil {
    private static String sessionId;
    private static String packageName;

    public static void startSession() {
        // A fresh random UUID for every session. getSessionId returns null until the first call.
        sessionId = UUID.randomUUID().toString();
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }
}
