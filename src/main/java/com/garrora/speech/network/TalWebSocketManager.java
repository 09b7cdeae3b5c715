/*
 * Runs one streaming speech-evaluation session at a time over a WebSocket, from a process-wide
 * singleton. connect builds a JSON control message and a signed client and connects on a
 * background thread; onOpen sends that message, and audio from sendData(byte[]) goes out directly
 * only once the server answers action "started" with code 20000, earlier chunks waiting in mTasks
 * for cacheHandle. Result frames go to the TalCallbackSocket, errors and closes to the
 * TalConnectCallback. A main-looper timer reports 1142 when no frame follows audio within
 * TalConstants.getSubTimeOut(), and closeConnect detaches the client so its late events are
 * ignored.
 */
package com.garrora.speech.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garrora.speech.Interface.TalCallbackSocket;
import com.garrora.speech.Interface.TalConnectCallback;
import com.garrora.speech.asr.TalSpeechLog;
import com.garrora.speech.entity.TalEvalParams;
import com.garrora.speech.speechrecognizer.TalConstants;
import com.garrora.speech.speechrecognizer.TalEnvConfig;
import com.garrora.speech.speechrecognizer.TalResultCode;
import com.garrora.speech.util.NetworkUtil;
import com.garrora.speech.util.QueryUtil;
import com.garrora.speech.util.SignatureUtil;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class TalWebSocketManager {
    private static final String TAG = "TalWebSocketManager";
    /**
     * Whichever getInstance overload runs first decides whether a Context is kept, and without one
     * the network check never fails.
     */
    private static TalWebSocketManager talWebSocketManager;
    /**
     * Last decoded binary frame, written and passed on only by the binary onMessage.
     */
    private String mMessage;
    private Context mContext;
    private TalWebSocketClient client;
    private Charset charset;
    /**
     * FIFO of audio chunks; cleared at the start of each connect but not by closeConnect, so only
     * chunks sent after connect and before "started" are flushed.
     */
    private List<byte[]> mTasks;
    private TalCallbackSocket mTalCallbackSocket;
    /**
     * Set in onOpen of the current client and cleared by every close path and by release; the
     * timeout and cacheHandle both check it.
     */
    private boolean mIsOpen;
    /**
     * True only between a successful "started" and the next close or release; sendData(byte[])
     * queues while it is false.
     */
    private volatile boolean mIsSendReady;//数据发送准备
    private long mLastTime;
    /**
     * Built by connect and sent by onOpen as the first text frame of the session.
     */
    private String mControlData;//json格式控制数据
    /**
     * Keeps at most one timeout message pending; releaseTimer clears it.
     */
    private boolean mIsStartTime;//是否开启定时器
    /**
     * Receives every error this class reports; once release clears it, errors are dropped.
     */
    private TalConnectCallback mConnectCallback;

    private static final int MSG_SUB_TIME_OUT = 101;
    private static final long MAX_TIME = 10 * 1000;
    /**
     * Bound to the main looper, so the timeout fires on the main thread whatever thread sends
     * audio. It raises 1142 only if the socket is still open and TalConstants reports a task in
     * progress; otherwise the expired timer does nothing.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SUB_TIME_OUT) {
                if (mIsOpen && TalConstants.isTaskIng()) {
                    assessErrorCallBackHandle(1142, "sub pck timeout");
                }
            }
        }
    };

    private TalWebSocketManager() {
        super();
        initData();
    }

    private TalWebSocketManager(Context context) {
        super();
        mContext = context;
        initData();
    }

    /**
     * Lazy creation under the class lock; the context of later calls is ignored once an instance
     * exists.
     */
    public static synchronized TalWebSocketManager getInstance(Context context) {
        if (talWebSocketManager == null) {
            talWebSocketManager = new TalWebSocketManager(context);
        }
        return talWebSocketManager;
    }

    /**
     * Creating the instance here leaves mContext null for the life of the process, which turns the
     * network check off.
     */
    public static synchronized TalWebSocketManager getInstance() {
        if (talWebSocketManager == null) {
            talWebSocketManager = new TalWebSocketManager();
        }
        return talWebSocketManager;
    }

    private void initData() {
        charset = Charset.forName("UTF-8");
        mTasks = new ArrayList<byte[]>();
    }

    public synchronized void connect(String body, TalConnectCallback callback) {
        // Dropping leftovers means only audio sent after this call can be flushed on "started".
        mTasks.clear();
        String serverUri = TalEnvConfig.getAssessPassUrl();
        // The callback is stored before the network check, so a "network fail" goes to this caller.
        mConnectCallback = callback;
        if (isNetworkUnable()) {
            assessErrorCallBackHandle(1140, "network fail");
            return;
        }
        // body must be the text of a JSON object, nested whole as assess_ref; a malformed body or
        // eval-param string ends here with 4004 and no connection attempt.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject assess = new JSONObject(body);
            JSONObject control = new JSONObject(TalConstants.getEvalParamStr());
            // mime_type is fixed to "wav" whatever audio the caller later streams.
            jsonObject.put("mime_type", "wav");
            jsonObject.put("assess_ref", assess);
            jsonObject.put("control_param", control);
            TalEvalParams params = TalConstants.getEvalParams();
            // Without eval params the message simply lacks user_info and need_url.
            if (params != null) {
                jsonObject.put("user_info",params.userInfo);
                jsonObject.put("need_url",params.needUrl);
            }
            mControlData = jsonObject.toString();
        } catch (JSONException e) {
            Log.d(TAG, "json e:" + e);
            assessErrorCallBackHandle(4004, "json e:" + e);
            return;
        }
        // connect returns before the socket opens; success shows up later through onOpen and
        // "started", failure through the connect callback.
        connectThread(serverUri);

    }

    /**
     * 初始化Client并在新线程中连接
     */
    private void connectThread(String serverUri) {
        // The client is built on the caller's thread, under connect's lock, so client is assigned
        // before any of its callbacks can run; only the blocking handshake moves to the new
        // thread.
        initWebSocketPassClint(serverUri);
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    client.connectBlocking();
                } catch (Exception e) {
                    // A failed connectBlocking is only logged; no error callback is raised from
                    // here.
                    Log.d(TAG, "connectThread e:" + e);
                }
            }
        }.start();
    }


    /**
     * 初始化Client
     */
    private void initWebSocketPassClint(String serverUri) {
        Date date = new Date();
        Map<String, String> param = new HashMap<String, String>();
        // mod=px-1.0 is signed together with the app key, secret and current date, then the same
        // map becomes the query string.
        param.put("mod", "px-1.0");
        Map<String, String> header = null;
        try {
            header = SignatureUtil.createSignedHeaders(
                    TalConstants.getAppKey(),TalConstants.getAppSecret(), date, param
            );
            serverUri = serverUri + QueryUtil.toQueryString(param);
            TalSpeechLog.d(TAG, "initWebSocketClint() serverUri："+serverUri);
        } catch (Exception e) {
            TalSpeechLog.d(TAG, "initWebSocketClint() e："+e);
        }
        // Draft_6455 is the standard RFC 6455 protocol draft; 10 * 1000 is the connect timeout in
        // milliseconds.
        client = new TalWebSocketClient(URI.create(serverUri), new Draft_6455(), header, 10 * 1000) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                super.onOpen(serverHandshake);
                TalSpeechLog.d(TAG, "onOpen()："
                        +"task:"+mTasks.size()
                        +"controlData:"+mControlData);
                // Only the current client speaks for the manager, as in onClose: one that
                // closeConnect let go of while the handshake was finishing is ignored.
                synchronized (TalWebSocketManager.this) {
                    if (this == client) {
                        mIsOpen = true;
                        // The server's reply to this control frame decides, through "started",
                        // when audio may flow.
                        client.send(mControlData);
                    }
                }
            }

            @Override
            public void onMessage(String s) {
                TalSpeechLog.i(TAG,s);
                // A late frame of a client that closeConnect let go of would reach the next
                // session. Handled under the manager's lock, so a close that a "finish" asks for
                // can't meet a connect or close of another thread halfway.
                synchronized (TalWebSocketManager.this) {
                    if (this == client) {
                        messageHandle(s);
                    }
                }
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Handled under the manager's lock and only for the current client, as text frames.
                synchronized (TalWebSocketManager.this) {
                    if (this != client) {
                        return;
                    }
                    // The decode works on a read-only view and leaves the buffer's position alone,
                    // so the repeated call in the check below decodes the same bytes again.
                    mMessage = byteBufferToStr(bytes);
                    TalSpeechLog.i(TAG, "TalWebSocketManager() mMessage:" + mMessage);
                    // A frame that is not valid UTF-8 decodes to null and is not passed on, but
                    // still stops the timer.
                    if (byteBufferToStr(bytes) != null) {
                        if (mTalCallbackSocket != null) {
                            mTalCallbackSocket.onResult(mMessage);
                        }
                    }
                    releaseTimer();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
                Log.i(TAG, "onClose() code:" + code
                        + " reason:" + reason
                        + " remote:" + remote);
                // Only the current client speaks for the manager: one that closeConnect let go of
                // can report its close after the next connect has opened.
                if (this == client) {
                    // onCloseHandle runs outside the manager's lock, unlike message handling.
                    onCloseHandle(code, reason, remote);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                Log.e(TAG, "onError() e:" + e.getMessage());
                // An error only stops the timer and raises no error callback itself.
                if (this == client) {
                    releaseTimer();
                }
            }
        };
    }

    private void messageHandle(String s) {
        try {
            // Any text frame, even one that is not JSON, cancels the pending timeout before
            // parsing.
            releaseTimer();
            JSONObject jsonObject = new JSONObject(s);
            // optString and optInt return "" and 0 for missing keys, so a frame without action
            // falls to default and a "started" frame without code fails the check below.
            String action = jsonObject.optString("action");
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            switch (action) {
                case "started":
                    // Example: {"action":"started","code":20000} opens the send path; any other
                    // code, such as 0 when code is absent, is reported and audio stays queued.
                    if(code!=20000) {
                        mIsSendReady = false;
                        assessErrorCallBackHandle(code,msg);
                        return;
                    }
                    mIsSendReady = true;
                    TalSpeechLog.i(TAG, "onMessage started suc");
                    // cacheHandle is synchronized as well; the lock is already held here through
                    // onMessage, and Java monitors are re-entrant.
                    cacheHandle();//重新发送缓存数据
                    break;
                case "result":
                // The raw frame text is forwarded unchanged; reading its content is left to the
                // callback.
                case "finish":
                    if (mTalCallbackSocket != null) {
                        mTalCallbackSocket.onResult(s);
                    }
                    break;
                default:
                    Log.i(TAG, "onMessage default:");
                    break;
            }
        } catch (JSONException e) {
            Log.i(TAG, "onMessage:e" + e);
        }
    }

    private void onCloseHandle(int code, String reason, boolean remote) {
        releaseTimer();
        // A remote close or code 1000 reports an error only if the session had opened, with 1008
        // carrying a JSON reason mapped through TalResultCode; a local close with any other code
        // always reports 1141. Example: a local close with code 1002 and reason "x" gives 1141 and
        // message "1002x", since code + reason joins an int and a String.
        if ((remote || code == 1000)) {
            if (mIsOpen) {
                if (code == 1008) {
                    try {
                        JSONObject jsonObject = new JSONObject(reason);
                        int code_error = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        assessErrorCallBackHandle(TalResultCode.getResultCode(code_error), msg);
                    } catch (JSONException e) {
                        Log.d(TAG, "onClose e:" + e);
                    }
                } else {
                    assessErrorCallBackHandle(1141, code + reason);
                }
            }
        } else {
            assessErrorCallBackHandle(1141, code + reason);
        }
        // Every close path clears the open and send-ready flags and the global task status, so
        // the next connect queues audio until its own "started".
        mIsOpen = false;
        mIsSendReady = false;
        TalConstants.setTaskStatus(false);
    }

    /**
     * The first audio chunk after a release arms the timer, later chunks don't push it back, and
     * any frame or close cancels it. Example: with a sub timeout of 3000, chunks every 100 ms and
     * no server frame give 1142 three seconds after the first chunk.
     */
    private void startTimeoutHandle() {
        if (!mIsStartTime) {
            mIsStartTime = true;
            mHandle.sendEmptyMessageDelayed(MSG_SUB_TIME_OUT, TalConstants.getSubTimeOut());
        }
    }

    //重新发送缓存数据
    private synchronized void cacheHandle() {
        try {
            // Sends in FIFO order and stops early if the client goes away or is no longer open,
            // leaving the rest queued; a send exception ends the flush and is only logged.
            while (mTasks.size() > 0 && client != null && mIsOpen) {
                TalSpeechLog.d(TAG, "reSendData..");
                if (client != null) {
                    client.send(mTasks.remove(0));
                }
            }
        } catch (Exception e) {
            Log.d(TAG,"onOpen e:"+e);
        }

    }

    private boolean isNetworkUnable() {
       // Reports no network only when a Context exists; without one it returns false and every
       // send proceeds.
       return mContext != null && !NetworkUtil.isNetworkAvailable(mContext);
    }

    /**
     * Reflects mIsOpen, not the client's own state: true from onOpen until a close path or
     * release.
     */
    public boolean isSocketOpen() {
        return mIsOpen;
    }

    /**
     * Resets flags and drops both callbacks but keeps the client, the queue and any pending timer;
     * closeConnect pairs it with releaseTimer.
     */
    public void release(){
        mIsOpen = false;
        mIsSendReady = false;
        mLastTime= 0;
        mTalCallbackSocket = null;
        mConnectCallback = null;
    }

    /**
     * With no timer pending, this only clears the flag.
     */
    public void releaseTimer(){
        if (mHandle != null) {
            mIsStartTime = false;
            mHandle.removeMessages(MSG_SUB_TIME_OUT);
        }
    }

    /**
     * Returns null when the bytes are not valid UTF-8.
     */
    private String byteBufferToStr(ByteBuffer buffer) {
        String data = null;
        try {
            if (charset == null) {
                charset = Charset.forName("UTF-8");
            }
            data = charset.newDecoder().decode(buffer.asReadOnlyBuffer()).toString();
        } catch (CharacterCodingException e) {
            Log.d(TAG, "byteBufferToStr e:" + e);
        }
        return data;
    }

    /**
     * Code 4009 is never passed on, and with no connect callback, none given or cleared by
     * release, errors are only logged.
     */
    private void assessErrorCallBackHandle(int errorCode, String errMsg) {
        TalSpeechLog.i(TAG,"assessErrorCallBackHandle open:"+mIsOpen);
        if (mConnectCallback!=null&&errorCode!=4009) {
            TalSpeechLog.i(TAG,"assessErrorCallBackHandle errorCode:"+errorCode+" errMsg:"+errMsg);
            mConnectCallback.onError(errorCode,errMsg);
        }
    }

    /**
     * socket 使用的send指令
     */
    public void sendData(String data, TalCallbackSocket socket) {
        // Text goes out only while the client is open, without waiting for "started" and without
        // queueing: a text frame sent while closed is dropped after a log line, and no timeout is
        // armed.
        Log.d(TAG, "sendData()");
        mLastTime = System.currentTimeMillis();
        // The timer is cancelled too, so a pending timeout won't add a 1142 after this 1140.
        if (isNetworkUnable()) {
            assessErrorCallBackHandle(1140, "network fail");
            releaseTimer();
            return;
        }
        // The latest socket callback replaces the previous one for every later frame.
        mTalCallbackSocket = socket;
        if (client != null && client.isOpen()) {
            client.send(data);
        } else {
            Log.d(TAG, "sendData(),client null or isClose:");
        }
    }

    public void sendData(byte[] data, TalCallbackSocket socket) {
        TalSpeechLog.i(TAG, "sendData()");
        mLastTime = System.currentTimeMillis();
        if (isNetworkUnable()) {
            assessErrorCallBackHandle(1140,"network fail");
            releaseTimer();
            return;
        }
        mTalCallbackSocket = socket;
        // The timer is armed even when the chunk is only queued, so a socket that opens but never
        // gets "started" also ends in 1142.
        startTimeoutHandle();
        // Audio is sent directly only after "started" succeeded. Before that, or while closed, it
        // is queued for cacheHandle, which flushes under the same lock so no chunk is left behind.
        synchronized (this) {
            if (isSendAble()) {
                client.send(data);
            } else {
                mTasks.add(data);
                TalSpeechLog.i(TAG, "save cache");
            }
        }
    }

    /**
     * client is null after closeConnect, isOpen is false before onOpen, and mIsSendReady stays
     * false until "started"; any one of them routes audio to the queue.
     */
    private boolean isSendAble() {
        return client != null && client.isOpen() && mIsSendReady;
    }

    /**
     * Raises no error callback: the local close's onClose is ignored and the connect callback is
     * already cleared. mTasks is left for the next connect to clear.
     */
    public void closeConnect() {
        TalSpeechLog.d(TAG, "closeConnect()");
        TalWebSocketClient closing;
        // The client is let go of under the manager's lock, as connect and message handling hold
        // it; the close itself runs outside it.
        synchronized (this) {
            closing = client;
            // Flags, callbacks and the timer are reset here, since the onClose of this local close
            // comes after client is cleared, and is then ignored.
            release();
            releaseTimer();
            // Cleared before the close, so the next connect always builds a new client.
            client = null;
        }
        try {
            if (closing != null) {
                closing.close();
            }
        } catch (Exception e) {
            TalSpeechLog.d(TAG, "closeConnect e:" + e);
        }
    }


}
