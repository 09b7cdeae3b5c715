/*
 * Connection events: either an error code with its message, or a received message.
 */
package com.garrora.speech.Interface;

public interface TalConnectCallback {
    void onError(int errorCode, String msg);

    void onMessage(String result);
}
