package assessservice;

import com.garrora.speech.util.SignatureUtil;

import evalcore.EvalScoring;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the online assessment service, which can't be had here: a WebSocket server on
 * loopback. It checks the signed headers against the key pair it was started with, takes the
 * control message, answers each audio frame with a "result" and the empty end-of-audio frame with
 * a "finish", each scored from the audio received and the reference text. Text frames after the
 * control message are the caller's custom flow data.
 */
public class AssessServiceStub extends WebSocketServer {
    public static final int CODE_OK = 20000;
    public static final int CODE_AUTH_FAIL = 40100;

    private final String accessId;
    private final String accessKey;
    private final CountDownLatch started = new CountDownLatch(1);
    private final List<String> customData = new CopyOnWriteArrayList<>();
    private volatile boolean answering = true;
    /**
     * The library's server can leave a frame unsent when a send races the end of its selector's
     * write pass, which then clears the write interest; this asks again while any connection still
     * holds queued frames.
     */
    private final Timer writeRetry = new Timer("assess-service-write-retry", true);

    private static final class Session {
        List<String> reference;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    }

    public AssessServiceStub(String accessId, String accessKey) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.accessId = accessId;
        this.accessKey = accessKey;
        setReuseAddr(true);
    }

    /** Starts the server and returns its address once it listens. */
    public String startAndGetUrl() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return "ws://127.0.0.1:" + getPort() + "/assess";
    }

    /** While false, audio gets no answer, as from a service that has stopped answering. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public List<String> getCustomData() {
        return customData;
    }

    @Override
    public void onStart() {
        writeRetry.schedule(new TimerTask() {
            @Override
            public void run() {
                for (WebSocket conn : getConnections()) {
                    if (conn.hasBufferedData()) {
                        onWriteDemand(conn);
                    }
                }
            }
        }, 20, 20);
        started.countDown();
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        writeRetry.cancel();
        super.stop(timeout, closeMessage);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (signatureValid(handshake)) {
            conn.setAttachment(new Session());
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Session session = conn.getAttachment();
        if (session == null) {
            // An unsigned connection is refused in answer to its control message.
            conn.close(1008, "{\"code\":" + CODE_AUTH_FAIL + ",\"msg\":\"signature invalid\"}");
            return;
        }
        if (session.reference != null) {
            customData.add(message);
            return;
        }
        try {
            JSONObject control = new JSONObject(message);
            session.reference = EvalScoring.words(control.getJSONObject("assess_ref").optString("text"));
            control.getJSONObject("control_param");
            conn.send(new JSONObject().put("action", "started").put("code", CODE_OK).toString());
        } catch (JSONException e) {
            conn.send("{\"action\":\"started\",\"code\":40000,\"msg\":\"control message invalid\"}");
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer audio) {
        Session session = conn.getAttachment();
        if (session == null || session.reference == null || !answering) {
            return;
        }
        boolean end = !audio.hasRemaining();
        byte[] bytes = new byte[audio.remaining()];
        audio.get(bytes);
        session.audio.write(bytes, 0, bytes.length);
        try {
            JSONObject result = EvalScoring.result(session.reference, session.audio.toByteArray(), end);
            conn.send(result.put("action", end ? "finish" : "result").put("code", CODE_OK).toString());
        } catch (JSONException e) {
            conn.close(1011, e.getMessage());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    private boolean signatureValid(ClientHandshake handshake) {
        try {
            String resource = handshake.getResourceDescriptor();
            Map<String, String> params = new HashMap<>();
            int query = resource.indexOf('?');
            if (query >= 0) {
                for (String pair : resource.substring(query + 1).split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    params.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
                }
            }
            String date = handshake.getFieldValue(SignatureUtil.HEADER_DATE);
            Map<String, String> expected = SignatureUtil.createSignedHeaders(accessId, accessKey,
                    SignatureUtil.dateFormat().parse(date), params);
            return accessId.equals(handshake.getFieldValue(SignatureUtil.HEADER_ACCESS_ID))
                    && expected.get(SignatureUtil.HEADER_SIGNATURE).equals(handshake.getFieldValue(SignatureUtil.HEADER_SIGNATURE));
        } catch (Exception e) {
            return false;
        }
    }
}
