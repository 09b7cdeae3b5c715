/*
 * Channel counts for AssessEngine.setAudioChanel: 1 mono, 2 stereo.
 */
package com.garrora.speech.entity;

public enum TalAudioChanel {
    CHANEL_SINGLE(1),
    CHANEL_DOUBLE(2);

    private final int value;

    TalAudioChanel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
