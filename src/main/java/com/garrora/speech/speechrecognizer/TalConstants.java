/*
 * All fields are static, so every client, every engine session and the socket see the same values.
 * A change takes effect at the next read; AssessEngine, for example, rereads the mode for each
 * chunk and the result timeout at each stop.
 */
package com.garrora.speech.speechrecognizer;

import com.garrora.speech.entity.TalEvalParams;
import com.garrora.speech.entity.TalLanguageType;
import com.garrora.speech.entity.TalSdkParams;
import com.garrora.speech.entity.TalServerType;

/**
 * The SDK's global state, shared by the clients, the engine and the socket.
 */
public class TalConstants {
    /**
     * Gates all of TalSpeechLog's output.
     */
    private static boolean debug;
    /**
     * Null until setAuthParams; getAppKey and getAppSecret then return null.
     */
    private static TalSdkParams authParams;
    private static volatile boolean hasPower;
    /**
     * Starts offline. A mode other than 0 or 1 makes isOfflineMode and isOnlineMode both false.
     */
    private static int currentMode = TalServerType.SERVER_TYPE_NATIVE.getValue();
    private static int paramLanguageType = TalLanguageType.LANG_TYPE_ZH.getValue();
    /**
     * Set false by AssessEngine whenever a session ends, whether by final result, timeout or
     * cancel.
     */
    private static volatile boolean taskIng;
    private static volatile boolean decodeIng;
    /**
     * Null or empty turns off saving session audio.
     */
    private static String localSavePath;
    private static TalEvalParams evalParams;
    private static String evalParamStr;
    /** Milliseconds without an answer to sent audio before 1142. */
    private static int subTimeOut = 10 * 1000;
    /** Milliseconds to wait for the final result after the end of audio. */
    private static int resultTimeOut = 10 * 1000;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        TalConstants.debug = debug;
    }

    public static void setAuthParams(TalSdkParams params) {
        authParams = params;
    }

    /** The access id that signs online requests. */
    public static String getAppKey() {
        return authParams == null ? null : authParams.getAccessId();
    }

    /** The access key that signs online requests. */
    public static String getAppSecret() {
        return authParams == null ? null : authParams.getAccessKey();
    }

    public static boolean isHasPower() {
        return hasPower;
    }

    public static void setPowerStatus(boolean status) {
        hasPower = status;
    }

    public static void setCurrentMode(int mode) {
        currentMode = mode;
    }

    public static boolean isOfflineMode() {
        return currentMode == TalServerType.SERVER_TYPE_NATIVE.getValue();
    }

    public static boolean isOnlineMode() {
        return currentMode == TalServerType.SERVER_TYPE_PASS.getValue();
    }

    public static int getParamLanguageType() {
        return paramLanguageType;
    }

    public static void setParamLanguageType(int languageType) {
        paramLanguageType = languageType;
    }

    public static boolean isZhLang() {
        return paramLanguageType == TalLanguageType.LANG_TYPE_ZH.getValue();
    }

    public static boolean isTaskIng() {
        return taskIng;
    }

    public static void setTaskStatus(boolean status) {
        taskIng = status;
    }

    public static boolean isDecodeIng() {
        return decodeIng;
    }

    public static void setDecodeStatus(boolean status) {
        decodeIng = status;
    }

    public static String getLocalSavePath() {
        return localSavePath;
    }

    public static void setLocalSavePath(String path) {
        localSavePath = path;
    }

    public static TalEvalParams getEvalParams() {
        return evalParams;
    }

    public static void setEvalParams(TalEvalParams params) {
        evalParams = params;
    }

    public static String getEvalParamStr() {
        return evalParamStr;
    }

    public static void setEvalParamStr(String paramStr) {
        evalParamStr = paramStr;
    }

    public static int getSubTimeOut() {
        return subTimeOut;
    }

    public static void setSubTimeOut(int timeOut) {
        subTimeOut = timeOut;
    }

    public static int getResultTimeOut() {
        return resultTimeOut;
    }

    public static void setResultTimeOut(int timeOut) {
        resultTimeOut = timeOut;
    }
}
