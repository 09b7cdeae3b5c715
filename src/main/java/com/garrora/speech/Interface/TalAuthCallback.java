/*
 * Reports the outcome of an authorisation: success, or a code with its message.
 */
package com.garrora.speech.Interface;

public interface TalAuthCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
