package com.garrora.speech.speechrecognizer;

public class TalEnvConfig {
    /** The system property that points the SDK at another assessment service. */
    public static final String ASSESS_URL_PROPERTY = "garrora.speech.assessUrl";

    public static String getAssessPassUrl() {
        return System.getProperty(ASSESS_URL_PROPERTY, "wss://speech.vendor.example/assess/v1");
    }
}
