/*
 * Mutable holder for one recognition result: session id, progress flag, numeric status, result and
 * error numbers, speech duration and recognized text, all set and read through plain accessors.
 */
package com.garrora.speech.entity;

public class TalRecogResult {
    /**
     * status starts at 0, the same value as SUCCESS, so a result whose status was never set reads
     * as successful when compared with these constants.
     */
    public static final int SUCCESS = 0;
    public static final int RECOG_ING = 1;
    public static final int ERROR = -100;
    private String sid;
    private String evlFlag;//评测中 or 评测完成
    private int status;//状态,success or error
    private int resultNo;
    private float speechDuration;//语音时长
    private String curString;//音频识别得到的文字
    /**
     * errorNo, resultNo and speechDuration also start at 0, while sid, evlFlag and curString start
     * null.
     */
    private int errorNo;

    public String getCurString() {
        return curString;
    }

    public int getErrorNo() {
        return errorNo;
    }

    public String getEvlFlag() {
        return evlFlag;
    }

    public int getResultNo() {
        return resultNo;
    }

    public String getSid() {
        return sid;
    }

    public float getSpeechDuration() {
        return speechDuration;
    }

    public int getStatus() {
        return status;
    }

    public void setCurString(String curString) {
        this.curString = curString;
    }

    public void setErrorNo(int errorNo) {
        this.errorNo = errorNo;
    }

    public void setEvlFlag(String evlFlag) {
        this.evlFlag = evlFlag;
    }

    public void setResultNo(int resultNo) {
        this.resultNo = resultNo;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSpeechDuration(float speechDuration) {
        this.speechDuration = speechDuration;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
