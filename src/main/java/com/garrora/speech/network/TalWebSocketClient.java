/*
 * Thin Java-WebSocket client subclass whose constructors pass straight to the base class and whose
 * four callbacks do nothing. TalWebSocketManager extends it anonymously, and the super calls made
 * from those overrides land on these empty bodies.
 */
package com.garrora.speech.network;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class TalWebSocketClient extends WebSocketClient  {
    private static final String TAG = TalWebSocketClient.class.getSimpleName();


    public TalWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    public TalWebSocketClient(URI serverUri, Draft protocolDraft) {
        super(serverUri, protocolDraft);
    }

    /**
     * timeout is the connect timeout in milliseconds; the manager passes 10 * 1000.
     */
    public TalWebSocketClient(URI serverUrl, Draft defaultDraft, Map<String, String> headers, int timeout) {
        super(serverUrl, defaultDraft, headers, timeout);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {

    }

    @Override
    public void onMessage(String message) {


    }

    @Override
    public void onClose(int code, String reason, boolean remote) {

    }

    @Override
    public void onError(Exception e) {

    }
}
