/*
 * Holds one speech request as string data: the audio payload plus two nested groups, Common for
 * per-request identifiers and Spec for recognition and evaluation controls, with an empty Extra
 * slot hanging off Spec. Common, Spec and Extra are inner (non-static) classes, so each instance
 * has to be created through an existing outer request, for example request.new Spec(), before
 * being attached with setCommon or setSpec. Every scalar value, numbers and flags included, is a
 * String, so callers format them as text themselves.
 */
package com.garrora.speech.entity;

import java.io.Serializable;

/**
 * Getters hand back fields exactly as stored, with no copying or validation, and a group never set
 * stays null.
 */
public class TalAsrRequest implements Serializable {
    private String audio;//音频数据
    private Common common;//给服务的一些参数
    private Spec spec;//控制参数信息

    public String getAudio() {
        return audio;
    }

    public Common getCommon() {
        return common;
    }

    public Spec getSpec() {
        return spec;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setCommon(Common common) {
        this.common = common;
    }

    public void setSpec(Spec spec) {
        this.spec = spec;
    }

    /**
     * The no-arg constructor leaves sid, idx and compress null; the three-argument one sets them
     * in parameter order.
     */
    public class Common {
        private String sid;//唯一ID
        private String idx;//音频标号
        private String compress;//压缩方式

        public String getCompress() {
            return compress;
        }

        public String getIdx() {
            return idx;
        }

        public String getSid() {
            return sid;
        }

        public void setCompress(String compress) {
            this.compress = compress;
        }

        public void setIdx(String idx) {
            this.idx = idx;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public Common() {
        }

        public Common(String sid, String idx, String compress) {
            this.sid = sid;
            this.idx = idx;
            this.compress = compress;
        }
    }

    /**
     * The same control names appear as flat fields in TalRequestPass, which also carries the
     * Common identifiers.
     */
    public class Spec {
        private String assess_ref;//传入的答案文本 a text of sentence or phonemes
        private String vad_max_sec;//最大音频值
        private String vad_pause_sec;//断句的静音时间
        private String vad_st_sil_sec;//开始稽查时间
        private String multi_sent_loop;//是否开启多句循环模式
        private String need_out_wd_sec;//是否要给出每个单词的开始结束时间
        private String long_speech;
        /**
         * Extra declares no members, so this slot holds only an empty instance or null.
         */
        private Extra extra;
        private String need_out_phn_score;//是否返回音素得分
        private String sil_tips_sec;//静音提示超时时间
        private String auto_cut;//是否自动断句
        private String voiceless_penal;//静音扣分

        public Spec(){

        }

        /**
         * Leaves assess_ref, multi_sent_loop, need_out_wd_sec, need_out_phn_score, sil_tips_sec,
         * auto_cut and voiceless_penal null.
         */
        public Spec(String vad_max_sec, String vad_pause_sec, String vad_st_sil_sec,
                    String long_speech, Extra extra){
            this.vad_max_sec = vad_max_sec;
            this.vad_pause_sec =vad_pause_sec;
            this.vad_st_sil_sec = vad_st_sil_sec;
            this.long_speech =long_speech;
            this.extra =extra;
        }
        /**
         * Adds the answer text and the loop and word-timing flags; need_out_phn_score,
         * sil_tips_sec, auto_cut and voiceless_penal still stay null and can be set only through
         * their setters.
         */
        public Spec(String assess_ref, String vad_max_sec, String vad_pause_sec, String vad_st_sil_sec,
                    String multi_sent_loop, String need_out_wd_sec, String long_speech, Extra extra){
            this.assess_ref = assess_ref;
            this.vad_max_sec = vad_max_sec;
            this.vad_pause_sec =vad_pause_sec;
            this.vad_st_sil_sec = vad_st_sil_sec;
            this.multi_sent_loop =multi_sent_loop;
            this.need_out_wd_sec =need_out_wd_sec;
            this.long_speech =long_speech;
            this.extra =extra;
        }

        /**
         * Accessors use camelCase names over the snake_case fields and return null for anything
         * never set.
         */
        public String getAssessRef() {
            return assess_ref;
        }

        public String getAutoCut() {
            return auto_cut;
        }

        public Extra getExtra() {
            return extra;
        }

        public String getLongSpeech() {
            return long_speech;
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

        public String getSilTipsSec() {
            return sil_tips_sec;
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

        public void setAssessRef(String assess_ref) {
            this.assess_ref = assess_ref;
        }

        public void setAutoCut(String auto_cut) {
            this.auto_cut = auto_cut;
        }

        public void setExtra(Extra extra) {
            this.extra = extra;
        }

        public void setLongSpeech(String long_speech) {
            this.long_speech = long_speech;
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

        public void setSilTipsSec(String sil_tips_sec) {
            this.sil_tips_sec = sil_tips_sec;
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
    }

    /**
     * Like Common and Spec, an Extra can only be built from an outer TalRequest instance.
     */
    public class Extra {

    }

}
