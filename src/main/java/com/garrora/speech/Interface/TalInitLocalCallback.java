/*
 * Reports success, or a failure code with its message.
 */
package com.garrora.speech.Interface;

public interface TalInitLocalCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
