/*
 * Codes kept in TalConstants' language type; 0 (ZH) is the default, and isZhLang tests for it.
 */
package com.garrora.speech.entity;

public enum TalLanguageType {
    LANG_TYPE_ZH(0),
    LANG_TYPE_EN(1);

    private final int value;

    TalLanguageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
