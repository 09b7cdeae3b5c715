/*
 * Serializable flat holder for one evaluation request that gathers the Spec controls of
 * TalAsrRequest, the Common identifiers idx, compress and sid, and further fields for MIME type,
 * pid, repeat and mode flags, quick suffix penalty and early return time. Most values are Strings,
 * so numeric and boolean settings travel as text, while isRepeat and mType are ints. Only
 * compress, mimeType, isRepeat and mType have defaults; every other field stays null until its
 * setter is called.
 */
package com.garrora.speech.entity;

import java.io.Serializable;

public class TalRequestPass implements Serializable {
    private String assess_ref;//传入的答案文本 a text of sentence or phonemes
    private String auto_cut;
    private String vad_max_sec;//最大音频值
    private String vad_pause_sec;//断句的静音时间
    private String vad_st_sil_sec;//开始稽查时间
    private String multi_sent_loop;//是否开启多句循环模式
    private String need_out_wd_sec;//是否要给出每个单词的开始结束时间
    private String need_out_phn_score;//是否返回音素得分
    private String sil_tips_sec;//静音提示超时时间
    private String voiceless_penal;//静音扣分
    private String idx;
    /**
     * Defaults to the string "0", so a request built without setCompress still carries a value
     * rather than null.
     */
    private String compress ="0";//压缩方式
    /**
     * Defaults to "audio/mp3"; this is independent of the mime_type "wav" that
     * TalWebSocketManager.connect writes into its own control JSON.
     */
    private String mimeType = "audio/mp3";//音频格式
    private String pid;
    /**
     * isRepeat and mType are ints starting at 0, unlike the text fields around them.
     */
    private int isRepeat = 0;
    private int mType = 0;
    /**
     * Kept as text here, while TalEvalParams has a float field of the matching name,
     * suffixPenalQuick, defaulting to 1.0.
     */
    private String suffix_penal_quick;
    private String sid;
    private String early_return_sec;//提前返回时间

    /**
     * Accessors store and return values as given, without parsing or validation.
     */
    public String getAssessRef() {
        return assess_ref;
    }

    public String getAutoCut() {
        return auto_cut;
    }

    public String getCompress() {
        return compress;
    }

    public String getEarlyReturnSec() {
        return early_return_sec;
    }

    public String getIdx() {
        return idx;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMultiSentLoop() {
        return multi_sent_loop;
    }

    public String getNeedOutPhnScore() {
        return need_out_phn_score;
    }

    public String getNeedOutWdSec() {
        return need_out_wd_sec;
    }

    public String getPid() {
        return pid;
    }

    public String getSid() {
        return sid;
    }

    public String getSilTipsSec() {
        return sil_tips_sec;
    }

    public String getSuffixPenalQuick() {
        return suffix_penal_quick;
    }

    public String getVadMaxSec() {
        return vad_max_sec;
    }

    public String getVadPauseSec() {
        return vad_pause_sec;
    }

    public String getVadStSilSec() {
        return vad_st_sil_sec;
    }

    public String getVoicelessPenal() {
        return voiceless_penal;
    }

    /**
     * The accessor pair keeps the field's lower-case m, getmType and setmType rather than
     * getMType.
     */
    public int getmType() {
        return mType;
    }

    public void setAssessRef(String assess_ref) {
        this.assess_ref = assess_ref;
    }

    public void setAutoCut(String auto_cut) {
        this.auto_cut = auto_cut;
    }

    public void setCompress(String compress) {
        this.compress = compress;
    }

    public void setEarlyReturnSec(String early_return_sec) {
        this.early_return_sec = early_return_sec;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setMultiSentLoop(String multi_sent_loop) {
        this.multi_sent_loop = multi_sent_loop;
    }

    public void setNeedOutPhnScore(String need_out_phn_score) {
        this.need_out_phn_score = need_out_phn_score;
    }

    public void setNeedOutWdSec(String need_out_wd_sec) {
        this.need_out_wd_sec = need_out_wd_sec;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSilTipsSec(String sil_tips_sec) {
        this.sil_tips_sec = sil_tips_sec;
    }

    public void setSuffixPenalQuick(String suffix_penal_quick) {
        this.suffix_penal_quick = suffix_penal_quick;
    }

    public void setVadMaxSec(String vad_max_sec) {
        this.vad_max_sec = vad_max_sec;
    }

    public void setVadPauseSec(String vad_pause_sec) {
        this.vad_pause_sec = vad_pause_sec;
    }

    public void setVadStSilSec(String vad_st_sil_sec) {
        this.vad_st_sil_sec = vad_st_sil_sec;
    }

    public void setVoicelessPenal(String voiceless_penal) {
        this.voiceless_penal = voiceless_penal;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }
}
