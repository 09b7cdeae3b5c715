/*
 * Receives a session's results and errors. AssessEngine may call it from the recording thread as
 * well as from the main thread.
 */
package com.garrora.speech.Interface;

public interface TalEvaluatorListener {
    /** Each assessment result as JSON; isFinal is true for the last result of a session. */
    void onAssessResult(String result, boolean isFinal);

    void onAssessError(int errorCode, String msg);
}
