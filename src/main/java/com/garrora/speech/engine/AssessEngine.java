/*
 * Each session shares global state with the rest of the SDK. TalConstants decides online or
 * offline again for every chunk and holds the task flag, and TalWebSocketManager is one connection
 * shared by all. Set evalWrapper and the listener before starting, since offline sessions call
 * evalWrapper for every chunk and for the end. startRecord or startCustom sets running. Audio is
 * then copied, optionally saved, and evaluated or sent, until stop or cancel clears running and
 * closes the save file. Online, the final result arrives through socketCallback, with
 * resultTimeout on the main looper guarding the wait.
 */
package com.garrora.speech.engine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garrora.speech.Interface.TalCallbackSocket;
import com.garrora.speech.Interface.TalEvaluatorListener;
import com.garrora.speech.asr.EvalJniWrapper;
import com.garrora.speech.asr.TalSpeechLog;
import com.garrora.speech.network.TalWebSocketManager;
import com.garrora.speech.speechrecognizer.TalConstants;
import com.garrora.speech.speechrecognizer.TalResultCode;
import com.garrora.speech.util.SessionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One assessment session: audio from the microphone (startRecord) or from the caller
 * (startCustom + writeAudio) goes to the local engine offline, or to the service online, and every
 * result reaches the listener. stop ends the audio and delivers the final result; cancel ends the
 * session without one.
 */
public class AssessEngine {
    private static final String TAG = "AssessEngine";
    /**
     * The engine records 16-bit PCM at this rate.
     */
    private static final int SAMPLE_RATE = 16000;

    private final Context context;
    private final Map<String, String> params = new HashMap<>();
    /**
     * Bound to the main looper, so resultTimeout always runs on the main thread, whichever thread
     * posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only 2 selects stereo in record; 1 and any other value record mono.
     */
    private int audioChanel = 1;
    private EvalJniWrapper evalWrapper;
    private volatile TalEvaluatorListener listener;
    /**
     * Written by the caller's thread and read by the recording thread's loop, hence volatile.
     */
    private volatile boolean running;
    private Thread recordThread;
    /**
     * Stays null when no save path is set or the file cannot be opened; handleAudio then skips
     * saving.
     */
    private FileOutputStream saveStream;

    /**
     * Only a message whose action is "finish" ends the session. It cancels the pending timeout,
     * clears the task flag, closes the socket, and is delivered as final. Every other reply is
     * delivered as non-final.
     */
    private final TalCallbackSocket socketCallback = new TalCallbackSocket() {
        @Override
        public void onResult(String result) {
            boolean isFinal = "finish".equals(actionOf(result));
            if (isFinal) {
                handler.removeCallbacks(resultTimeout);
                TalConstants.setTaskStatus(false);
                TalWebSocketManager.getInstance().closeConnect();
            }
            deliver(result, isFinal);
        }
    };

    /**
     * Posted by stop in online mode, resultTimeOut ms after the end of audio. It clears the
     * session's state whether or not an answer is still expected.
     */
    private final Runnable resultTimeout = new Runnable() {
        @Override
        public void run() {
            // A socket already closed (assessRelease) ended the wait without a result to expect.
            boolean waiting = TalWebSocketManager.getInstance().isSocketOpen();
            TalConstants.setTaskStatus(false);
            TalWebSocketManager.getInstance().closeConnect();
            TalEvaluatorListener current = listener;
            // The error is reported only when the socket was still open, that is, when the final
            // result really never came.
            if (waiting && current != null) {
                current.onAssessError(TalResultCode.RESULT_TIME_OUT, TalResultCode.getMsg(TalResultCode.RESULT_TIME_OUT));
            }
        }
    };

    public AssessEngine(Context context) {
        this.context = context;
    }

    public void setAudioChanel(int audioChanel) {
        this.audioChanel = audioChanel;
    }

    public void setEvalWrapper(EvalJniWrapper evalWrapper) {
        this.evalWrapper = evalWrapper;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void setListener(TalEvaluatorListener listener) {
        this.listener = listener;
    }

    /**
     * begin runs before the thread starts, so running is already true when record's loop first
     * checks it; otherwise the loop would exit at once.
     */
    public void startRecord() {
        begin();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        recordThread.start();
    }

    public void startCustom() {
        begin();
    }

    /**
     * Audio written before a start, or after stop or cancel, is dropped.
     */
    public void writeAudio(byte[] data, int size) {
        if (running) {
            handleAudio(data, size);
        }
    }

    /**
     * Does nothing unless a session is running, so a second stop sends no second end frame.
     */
    public void stop() {
        if (!running) {
            return;
        }
        // The recording thread is joined first, so no chunk can follow the end frame or the final
        // offline result.
        endAudio();
        if (TalConstants.isOnlineMode()) {
            // An empty frame tells the service the audio has ended; "finish" then ends the session.
            handler.postDelayed(resultTimeout, TalConstants.getResultTimeOut());
            TalWebSocketManager.getInstance().sendData(new byte[0], socketCallback);
        } else {
            // Offline, an empty chunk marked as the end asks the engine for its final result. That
            // result is delivered on the caller's thread before stop returns.
            String result = evalWrapper.evaluate(new byte[0], 0, true);
            TalConstants.setTaskStatus(false);
            deliver(result, true);
        }
    }

    /**
     * Also works when nothing is running: endAudio and removeCallbacks then find nothing to do. No
     * final result is delivered.
     */
    public void cancel() {
        endAudio();
        handler.removeCallbacks(resultTimeout);
        TalConstants.setTaskStatus(false);
    }

    /**
     * Replies to this text come through socketCallback, the same path as replies to audio.
     */
    public void setCustomFlowData(String data) {
        TalWebSocketManager.getInstance().sendData(data, socketCallback);
    }

    private void begin() {
        // A wait that assessRelease left behind belongs to the earlier session and would end this
        // one.
        handler.removeCallbacks(resultTimeout);
        running = true;
        // The file is named after SessionUtil's current session id, so SessionUtil.startSession is
        // expected to have run first. With savePath "/sdcard/x" and id "abc", audio goes to
        // /sdcard/x/abc.pcm.
        String savePath = TalConstants.getLocalSavePath();
        if (!TextUtils.isEmpty(savePath)) {
            try {
                saveStream = new FileOutputStream(new File(savePath, SessionUtil.getSessionId() + ".pcm"));
            } catch (IOException e) {
                TalSpeechLog.d(TAG, "save audio e:" + e);
            }
        }
    }

    private void endAudio() {
        // Cleared before the join so that record's loop can see it and exit.
        running = false;
        Thread thread = recordThread;
        // When called on the recording thread itself, the join is skipped, since a thread joining
        // itself never returns.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        }
        recordThread = null;
        if (saveStream != null) {
            try {
                saveStream.close();
            } catch (IOException e) {
                TalSpeechLog.d(TAG, "close audio e:" + e);
            }
            saveStream = null;
        }
    }

    private void record() {
        int channelConfig = audioChanel == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // The buffer is never smaller than 3200 bytes, which is 1600 samples: 100 ms of mono or 50
        // ms of stereo at 16000 Hz.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, channelConfig, AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        byte[] buffer = new byte[bufferSize];
        try {
            recorder.startRecording();
            while (running) {
                int read = recorder.read(buffer, 0, buffer.length);
                // read blocks, so running is checked again after it returns; a chunk read after
                // stop began is dropped.
                if (read > 0 && running) {
                    handleAudio(buffer, read);
                }
            }
            recorder.stop();
        } finally {
            recorder.release();
        }
    }

    private void handleAudio(byte[] data, int size) {
        // The copy, trimmed to size, protects each consumer from the recording buffer being reused
        // by the next read. It also protects it from the caller changing its array later.
        byte[] chunk = Arrays.copyOf(data, size);
        if (saveStream != null) {
            try {
                saveStream.write(chunk);
            } catch (IOException e) {
                TalSpeechLog.d(TAG, "save audio e:" + e);
            }
        }
        if (TalConstants.isOnlineMode()) {
            TalWebSocketManager.getInstance().sendData(chunk, socketCallback);
        } else {
            // Offline, every chunk is evaluated on the spot, and its partial result is delivered
            // as non-final.
            deliver(evalWrapper.evaluate(chunk, size, false), false);
        }
    }

    private void deliver(String result, boolean isFinal) {
        // The listener is read once, so a concurrent setListener(null) between the check and the
        // call cannot cause a NullPointerException.
        TalEvaluatorListener current = listener;
        // Null or empty results never reach the listener.
        if (current != null && !TextUtils.isEmpty(result)) {
            current.onAssessResult(result, isFinal);
        }
    }

    /**
     * Text that is not JSON, or has no "action", yields "", so such messages count as non-final.
     */
    private static String actionOf(String result) {
        try {
            return new JSONObject(result).optString("action");
        } catch (Exception e) {
            return "";
        }
    }
}
