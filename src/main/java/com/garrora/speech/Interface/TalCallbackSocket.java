/*
 * Receives the service's replies to data sent with TalWebSocketManager.sendData.
 */
package com.garrora.speech.Interface;

public interface TalCallbackSocket {
    /** A "result" or "finish" message of the assessment service, as raw JSON text. */
    void onResult(String result);
}
