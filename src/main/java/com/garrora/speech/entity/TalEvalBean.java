/*
 * Copies TalEvalParams into fields named as the JSON keys. Renaming a field therefore changes the
 * text that is sent.
 */
package com.garrora.speech.entity;

/**
 * The control parameters, as Gson writes them for the engine and the service.
 */
public class TalEvalBean {
    private final float vad_max_sec;
    private final float vad_pause_sec;
    private final float vad_st_sil_sec;
    private final float suffix_penal_quick;
    private final float high_score_threshold;
    private final float high_stop_low_threshold;
    private final boolean convert_number;
    private final boolean enable_quality_detect;

    /**
     * The values are copied once as primitives, so later changes to params do not reach this bean.
     */
    public TalEvalBean(TalEvalParams params) {
        this.vad_max_sec = params.vadMaxSec;
        this.vad_pause_sec = params.vadPauseSec;
        this.vad_st_sil_sec = params.vadStSilSec;
        this.suffix_penal_quick = params.suffixPenalQuick;
        this.high_score_threshold = params.highScoreThreshold;
        this.high_stop_low_threshold = params.highStopLowThreshold;
        this.convert_number = params.convertNumber;
        this.enable_quality_detect = params.enableQualityDetect;
    }
}
