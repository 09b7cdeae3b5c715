/*
 * Singleton client that runs a speech assessment either offline, through the native engine
 * wrapper, or online, through a web socket, and reports every failure to the registered listener
 * as a numeric code. The expected order is init to build the wrapper and engine, createLocalEngine
 * to load a model for offline use, and assessSetParam to validate and store parameters. After
 * that, assessStartListening or assessStartWithCustom starts a session, which ends through stop,
 * cancel or release. Readiness flags are kept per language to match the wrapper's two handles.
 * Mode, language, task and decode status live in TalConstants and are shared with the engine and
 * the wrapper.
 */
package com.garrora.speech.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garrora.speech.Interface.TalConnectCallback;
import com.garrora.speech.Interface.TalEvaluatorListener;
import com.garrora.speech.Interface.TalInitLocalCallback;
import com.garrora.speech.engine.AssessEngine;
import com.garrora.speech.asr.TalSpeechLog;
import com.garrora.speech.asr.EvalJniWrapper;
import com.garrora.speech.entity.TalAudioChanel;
import com.garrora.speech.entity.TalEvalBean;
import com.garrora.speech.entity.TalEvalParams;
import com.garrora.speech.entity.TalLanguageType;
import com.garrora.speech.entity.TalServerType;
import com.garrora.speech.network.TalWebSocketManager;
import com.garrora.speech.speechrecognizer.TalConstants;
import com.garrora.speech.speechrecognizer.TalResultCode;
import com.garrora.speech.util.NetworkUtil;
import com.garrora.speech.util.SessionUtil;
import com.garrora.speech.util.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TalAssessClient {
    private static final String TAG = "TalAssessClient";
    /**
     * Time of the last start that passed startCheck, used for the one-second limit between starts.
     */
    private long lastStartTime;
    private EvalJniWrapper evalWrapper;
    /**
     * Volatile because the worker thread of the async createLocalEngine writes it while the
     * synchronized overload reads it.
     */
    private volatile boolean localInitializing;
    /**
     * Set by setLocalStatus for Chinese. enLocalReady covers every other language, including a
     * null languageType.
     */
    private boolean zhLocalReady;
    private boolean enLocalReady;
    private boolean engineStarted;
    /**
     * Result of the last assessSetParam. startCheck refuses every start with 1120 until it is
     * true.
     */
    private boolean paramsValid;
    /**
     * Only true between assessStartWithCustom and the next stop or release, and it gates
     * assessDecodeWithCustom.
     */
    private boolean customStarted;
    private Context context;
    private AssessEngine evalEngine;
    private TalLanguageType languageType;
    private TalInitLocalCallback initLocalCallback;
    private TalEvaluatorListener evaluatorListener;

    /**
     * Online connection errors go to the listener and then cancel the whole session. Messages are
     * ignored here.
     */
    private final TalConnectCallback connectCallback = new TalConnectCallback() {
        @Override
        public void onError(int errorCode, String msg) {
            Log.d(TalAssessClient.TAG, "errorCode:" + errorCode + "msg:" + msg);
            if (null != TalAssessClient.this.evaluatorListener) {
                TalAssessClient.this.evaluatorListener.onAssessError(errorCode, msg);
            }

            TalAssessClient.this.assessCancel();
        }

        @Override
        public void onMessage(String result) {
        }
    };

    private TalAssessClient() {
    }

    /**
     * Holder class, so the instance is created on first getInstance and class loading makes that
     * creation thread-safe.
     */
    private static class AssessClientInner {
        private static TalAssessClient INSTANCE = new TalAssessClient();
    }

    public static TalAssessClient getInstance() {
        return TalAssessClient.AssessClientInner.INSTANCE;
    }

    /**
     * Starts a native session with the content JSON, where 1000 from start means success. On any
     * other code the native engine is reset and 4008 is reported. Without a loaded model for the
     * current language the call reports 4006 and start is never reached.
     */
    private boolean assessBuild(String contentJson) {
        int errorCode;
        if (!this.isLocalReady()) {
            errorCode = 4006;
        } else {
            this.engineStarted = this.evalWrapper.start(contentJson) == 1000;
            if (this.engineStarted) {
                return true;
            }

            TalSpeechLog.d(TAG, "assessBuild fail");
            this.evalWrapper.reset();
            errorCode = 4008;
        }

        this.callBackError(errorCode);
        return false;
    }

    private void assessSetParamHandle(String jsonParam) {
        TalSpeechLog.d(TAG, "assessSetParamHandle() init ready:" + this.isLocalReady() + " jsonParam:" + jsonParam);
        // Parameters reach the native engine now only in offline mode with a model loaded.
        // Otherwise they stay only in TalConstants.
        if (TalConstants.isOfflineMode() && this.isLocalReady()) {
            this.evalWrapper.setParam(jsonParam);
        }

    }

    /**
     * Reports 4006 when no model is loaded for the current language. The content JSON is not
     * examined.
     */
    private boolean buildCheck(String contentJson) {
        if (!this.isLocalReady()) {
            this.callBackError(4006);
            return false;
        } else {
            return true;
        }
    }

    private void callBackError(int errorCode) {
        this.callBackError(errorCode, "");
    }

    private void callBackError(int tip, String errorMsg) {
        TalSpeechLog.d(TAG, "callBackError code:" + tip + " msg:" + errorMsg);
        // With no detail text the code's plain message is used. Otherwise the detail is formatted
        // into the code's message.
        String msg = TextUtils.isEmpty(errorMsg) ? TalResultCode.getMsg(tip) : TalResultCode.getMsgFormat(tip, errorMsg);
        if (null != this.evaluatorListener) {
            this.evaluatorListener.onAssessError(tip, msg);
        }

    }

    /**
     * Accepts (0, end] plus the value -1. With end 300: 300 and -1 pass, while 0, -0.5 and 301
     * report 1120.
     */
    private boolean checkParams(String key, float value, float end) {
        if ((value <= 0.0F && value != -1.0F) || value > end) {
            this.callBackError(1120, key + " set:" + value + " not in range");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts (start, end]. For highScoreThreshold with 30 and 100: 30 fails, 30.5 passes and 100
     * passes.
     */
    private boolean checkParamsLeftOpen(String key, float value, float start, float end) {
        if (value <= start) {
            this.callBackError(1120, key + " set:" + value + " not in range");
            return false;
        } else if (value > end) {
            this.callBackError(1120, key + " set:" + value + " not in range");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts [start, end). For highStopLowThreshold with high score 80: 30 passes, while 80 and
     * 29 fail.
     */
    private boolean checkParamsRightOpen(String key, float value, float start, float end) {
        if (value < start) {
            this.callBackError(1120, key + " set:" + value + " not in range");
            return false;
        } else if (value >= end) {
            this.callBackError(1120, key + " set:" + value + " not in range");
            return false;
        } else {
            return true;
        }
    }

    private boolean isAvailable() {
        return this.isLocalReady() && this.engineStarted;
    }

    private boolean isLocalReady() {
        // languageType changes only in createLocalEngine, not in assessSetParam, so readiness
        // follows the language of the last model load.
        return this.languageType == TalLanguageType.LANG_TYPE_ZH ? this.zhLocalReady : this.enLocalReady;
    }

    private boolean modelCheck(String modelPath) {
        if (TextUtils.isEmpty(modelPath)) {
            this.callBackError(4005);
            return false;
        } else {
            File file = new File(modelPath);
            if (file.exists()) {
                return true;
            } else {
                this.callBackError(4005);
                return false;
            }
        }
    }

    private void setAudioChanel(TalAudioChanel audioChanel) {
        int chanel = audioChanel.getValue();
        Log.d(TAG, "setAudioChanel chanel " + chanel);
        // Only channel values 1 and 2 reach the engine. Any other value is logged and the engine
        // keeps its previous setting.
        if (chanel != 1 && chanel != 2) {
            TalSpeechLog.d(TAG, "setAudioChanel audioChanel is not support");
        } else {
            if (null != this.evalEngine) {
                this.evalEngine.setAudioChanel(chanel);
            }

        }
    }

    private void setLanguageType(TalLanguageType languageType) {
        TalSpeechLog.d(TAG, "setLanguageType:" + languageType);
        // Only TalConstants changes here, so the wrapper's handle choice follows this value, while
        // isLocalReady still follows the languageType field.
        TalConstants.setParamLanguageType(languageType.getValue());
    }

    private void setLocalStatus(boolean status) {
        if (this.languageType == TalLanguageType.LANG_TYPE_ZH) {
            this.zhLocalReady = status;
        } else {
            this.enLocalReady = status;
        }

    }

    private void setSavePath(String pathDir) {
        TalSpeechLog.d(TAG, "setSavePath path " + pathDir);
        // Directories are created before the path is stored, so later writes to the stored path
        // have an existing folder.
        FileUtil.createDirs(pathDir);
        TalConstants.setLocalSavePath(pathDir);
    }

    private void setServerType(TalServerType serverType) {
        TalSpeechLog.d(TAG, "setServerType:" + serverType);
        TalConstants.setCurrentMode(serverType.getValue());
    }

    /**
     * Checks run in this order, and the first failure is the one reported: no authorisation 1100,
     * bad parameters 1120, and a start under 1000 ms after the last accepted one 1125. Example: a
     * start 600 ms after the previous one reports 1125 even if nothing is running.
     */
    private boolean startCheck(String contentJson) {
        if (!TalConstants.isHasPower()) {
            this.callBackError(1100);
            return false;
        } else if (!this.paramsValid) {
            this.callBackError(1120, "Parameter setting error, please check");
            return false;
        } else if (System.currentTimeMillis() - this.lastStartTime < 1000L) {
            this.callBackError(1125);
            return false;
        } else if (!TalConstants.isTaskIng() && !TalConstants.isDecodeIng()) {
            if (TalConstants.isOnlineMode() && !NetworkUtil.isNetworkAvailable(this.context)) {
                this.callBackError(1140);
                return false;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(contentJson);
                    // The content must be JSON with a non-empty "text" field. Missing text gives
                    // 1115, and unparsable JSON gives 4004.
                    String ref = jsonObject.optString("text");
                    if (!TextUtils.isEmpty(ref)) {
                        return true;
                    } else {
                        this.callBackError(1115);
                        return false;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "content json e:" + e);
                    this.callBackError(4004);
                    return false;
                }
            }
        } else {
            this.callBackError(1145);
            return false;
        }
    }

    /**
     * Marks the task as running, opens a session, and passes the wrapper and the content JSON (as
     * "assess_ref") to the engine. customStarted is cleared first, and only the custom start sets
     * it again afterwards.
     */
    private void startInit(String contentJson) {
        this.customStarted = false;
        if (null != this.evalEngine) {
            TalConstants.setTaskStatus(true);
            SessionUtil.startSession();
            this.evalEngine.setEvalWrapper(this.evalWrapper);
            this.evalEngine.putParam("assess_ref", contentJson);
        }

    }

    public String DetectOOV(String ref) {
        TalSpeechLog.d(TAG, "DetectOOV oovWord:" + ref);
        // Lookup works only offline with a model loaded. Otherwise 4006 is reported and an empty
        // string returned.
        if (TalConstants.isOfflineMode() && this.isLocalReady()) {
            return this.evalWrapper.detectOOV(ref);
        } else {
            this.callBackError(4006);
            return "";
        }
    }

    public void assessCancel() {
        TalSpeechLog.d(TAG, "assessCancel");
        if (null != this.evalEngine) {
            this.evalEngine.cancel();
        }

        // The task flag is cleared here only in online mode, and the socket is closed in either
        // mode if open.
        if (TalConstants.isOnlineMode()) {
            TalConstants.setTaskStatus(false);
        }

        if (TalWebSocketManager.getInstance().isSocketOpen()) {
            TalWebSocketManager.getInstance().closeConnect();
        }

    }

    public void assessDecodeWithCustom(byte[] data, int readSize) {
        Log.d(TAG, "assessDecodeWithCustom readSize:" + readSize);
        // Audio passed before assessStartWithCustom succeeds is dropped, apart from a log line.
        if (!this.customStarted) {
            TalSpeechLog.d(TAG, "with custom is not start. please start first");
        } else {
            if (null != this.evalEngine) {
                this.evalEngine.writeAudio(data, readSize);
            }

        }
    }

    public void assessRelease() {
        TalSpeechLog.d(TAG, "assessRelease():");
        this.customStarted = false;
        if (null != this.evalEngine) {
            this.evalEngine.stop();
        }

        // The native instance is freed only when no task is running, in offline mode, with a model
        // loaded. A successful free marks the current language not ready, so createLocalEngine
        // must run again before the next offline start.
        if (!TalConstants.isTaskIng() && TalConstants.isOfflineMode() && this.isLocalReady() && null != this.evalWrapper) {
            Log.d(TAG, "assess free");
            boolean isSuccess = this.evalWrapper.freeEvalInstance();
            this.setLocalStatus(!isSuccess);
        }

        // Cleared in every mode once the engine has stopped.
        TalConstants.setTaskStatus(false);
        if (TalConstants.isOnlineMode()) {
            TalConstants.setTaskStatus(false);
            if (TalWebSocketManager.getInstance().isSocketOpen()) {
                TalWebSocketManager.getInstance().closeConnect();
            }
        }
    }

    public boolean assessSetParam(TalEvalParams evalParams) {
        TalSpeechLog.d(TAG, "assessSetParam()");
        if (evalParams == null) {
            this.paramsValid = false;
            this.callBackError(1120, "evalParams instance is empty please check");
            return false;
        } else {
            this.setServerType(evalParams.serverType);
            this.setLanguageType(evalParams.languageType);
            this.setAudioChanel(evalParams.audioChanel);
            if (!TextUtils.isEmpty(evalParams.saveFilePath)) {
                this.setSavePath(evalParams.saveFilePath);
            }

            // The value -1 for suffixPenalQuick forces the two thresholds to 80 and 30, replacing
            // whatever the caller set.
            if (evalParams.suffixPenalQuick == -1.0F) {
                evalParams.highScoreThreshold = 80.0F;
                evalParams.highStopLowThreshold = 30.0F;
            }

            // Stops at the first failing check so only one error is reported
            boolean paramsLegal = this.checkParams("vadMaxSec", evalParams.vadMaxSec, 300.0F)
                    && this.checkParams("vadPauseSec", evalParams.vadPauseSec, 90.0F)
                    && this.checkParams("vadStSilSec", evalParams.vadStSilSec, 90.0F)
                    && this.checkParams("suffixPenalQuick", evalParams.suffixPenalQuick, 5.0F)
                    && this.checkParamsLeftOpen("highScoreThreshold", evalParams.highScoreThreshold, 30.0F, 100.0F)
                    && this.checkParamsRightOpen("highStopLowThreshold", evalParams.highStopLowThreshold, 30.0F, evalParams.highScoreThreshold);
            TalEvalBean evalBean = new TalEvalBean(evalParams);
            // Stored even when the checks fail, so every later start is rejected with 1120 until a
            // valid set of parameters is given.
            this.paramsValid = paramsLegal;
            if (!paramsLegal) {
                return false;
            } else {
                // Parameters are stored globally only after all range checks pass.
                TalConstants.setEvalParams(evalParams);

                String jsonParam;
                try {
                    jsonParam = (new Gson()).toJson(evalBean);
                } catch (Exception e) {
                    this.callBackError(4003);
                    TalSpeechLog.d(TAG, "assessSetParam() e:" + e);
                    return false;
                }

                TalConstants.setEvalParamStr(jsonParam);
                // Applies the JSON to a live native engine right away when one is loaded for the
                // current language.
                this.assessSetParamHandle(jsonParam);
                return this.paramsValid;
            }
        }
    }

    public void assessStartListening(String contentJson) {
        TalSpeechLog.d(TAG, "assessStartListening  contentJson:" + contentJson);
        if (!this.startCheck(contentJson)) {
            return;
        }

        // Recorded only after startCheck passes, so rejected attempts do not move the one-second
        // window.
        this.lastStartTime = System.currentTimeMillis();
        if (TalConstants.isOnlineMode()) {
            // Online mode goes on to recording right after requesting the connection. Connection
            // errors come back through connectCallback, which cancels the session.
            TalWebSocketManager.getInstance(this.context).connect(contentJson, this.connectCallback);
        } else if (TalConstants.isOfflineMode() && !this.assessBuild(contentJson)) {
            TalSpeechLog.d(TAG, "assessStartListening build fail");
            return;
        }

        // Offline mode needs both a loaded model and a started native session. After a successful
        // assessBuild both hold.
        if (TalConstants.isOfflineMode() && !this.isAvailable()) {
            this.callBackError(4005);
            return;
        }

        this.startInit(contentJson);
        if (null != this.evalEngine) {
            this.evalEngine.startRecord();
        }

    }

    public void assessStartWithCustom(String contentJson) {
        TalSpeechLog.d(TAG, "assessStartWithCustom  content:" + contentJson);
        if (!this.startCheck(contentJson)) {
            return;
        }

        this.lastStartTime = System.currentTimeMillis();
        if (TalConstants.isOnlineMode()) {
            TalWebSocketManager.getInstance(this.context).connect(contentJson, this.connectCallback);
        } else if (TalConstants.isOfflineMode() && !this.assessBuild(contentJson)) {
            TalSpeechLog.d(TAG, "assessStartWithCustom build fail");
            return;
        }

        // Cleared here and set true again by startInit when an engine exists, so without an engine
        // the task stays marked idle.
        TalConstants.setTaskStatus(false);
        if (null != this.evalEngine) {
            this.startInit(contentJson);
            this.customStarted = true;
            this.evalEngine.startCustom();
        }

    }

    public void assessStopListening() {
        TalSpeechLog.d(TAG, "assessStopListening");
        this.customStarted = false;
        if (null != this.evalEngine) {
            this.evalEngine.stop();
        }

        if (TalConstants.isOnlineMode()) {
            TalConstants.setTaskStatus(false);
            TalWebSocketManager.getInstance().releaseTimer();
        }

    }

    /**
     * Runs on the caller's thread. It sets languageType, offline mode (0) and the shared language
     * first, so that setLocalStatus and setEvalHandle target the same language slot. It returns 0
     * on success, 4005 for an empty or missing model path, and otherwise the native last error.
     */
    public int createLocalEngine(String modelPath, TalLanguageType languageType) {
        TalSpeechLog.i(TAG, "createLocalEngine() languageType:" + languageType);
        this.languageType = languageType;
        TalConstants.setCurrentMode(0);
        TalConstants.setParamLanguageType(languageType.getValue());
        if (!this.modelCheck(modelPath)) {
            TalSpeechLog.d(TAG, "model path null or model file no exists");
            return 4005;
        } else {
            this.localInitializing = true;
            // Readiness is cleared for the duration of creation, so an offline start during this
            // time is refused with 4006.
            this.setLocalStatus(false);
            long evalResult = this.evalWrapper.createEvalInstance(modelPath);
            boolean isSuccess = evalResult != 0L;
            this.setLocalStatus(isSuccess);
            int errCode = 0;
            if (!isSuccess) {
                errCode = this.evalWrapper.getLastError();
            } else if (this.evalWrapper != null) {
                // The new handle goes into the slot for the language type set above.
                this.evalWrapper.setEvalHandle(evalResult);
            }

            this.localInitializing = false;
            TalSpeechLog.d(TAG, "createLocalEngine initCode:" + errCode);
            return errCode;
        }
    }

    /**
     * Synchronized so that only one call at a time decides whether to report busy (1146), report
     * success at once for an already loaded language, or start a loader thread. The callback field
     * is replaced on every call, so a running worker reports to the callback set most recently.
     */
    public synchronized void createLocalEngine(final String modelPath, final TalLanguageType languageType, TalInitLocalCallback callback) {
        TalSpeechLog.d(TAG, "createLocalEngine callback():");
        this.initLocalCallback = callback;
        if (this.localInitializing && null != this.initLocalCallback) {
            this.initLocalCallback.onFail(1146, "offline engine initializing");
        } else {
            this.languageType = languageType;
            TalConstants.setCurrentMode(0);
            TalConstants.setParamLanguageType(languageType.getValue());
            if (this.isLocalReady() && null != this.initLocalCallback) {
                this.initLocalCallback.onSuccess();
                TalSpeechLog.d(TAG, "createLocalEngine local isInit");
            } else if (!this.modelCheck(modelPath)) {
                if (null != this.initLocalCallback) {
                    this.initLocalCallback.onFail(4005, "model path null or model file no exists");
                }
            } else {
                // Marked busy before the worker starts, so a second request at once reports 1146.
                this.localInitializing = true;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int initCode = TalAssessClient.this.createLocalEngine(modelPath, languageType);
                        if (null != TalAssessClient.this.initLocalCallback) {
                            if (initCode == 0) {
                                TalAssessClient.this.initLocalCallback.onSuccess();
                            } else if (initCode == 4005) {
                                TalSpeechLog.d(TalAssessClient.TAG, "init local engine failed :" + initCode);
                                TalAssessClient.this.initLocalCallback.onFail(4005, "model path null or model file no exists");
                            } else {
                                // For codes other than 0 and 4005, the error is read again from
                                // the native side and passed to onFail.
                                int errCode = TalAssessClient.this.evalWrapper.getLastError();
                                TalSpeechLog.d(TalAssessClient.TAG, "init local engine failed :" + errCode);
                                TalAssessClient.this.initLocalCallback.onFail(errCode, "init local engine failed ");
                            }

                        }
                    }
                })).start();
            }
        }
    }

    public String getSavePath() {
        TalSpeechLog.d(TAG, "getSavePath path " + TalConstants.getLocalSavePath());
        return TalConstants.getLocalSavePath();
    }

    public void init(Context context) {
        TalSpeechLog.d(TAG, "init() 2021129");
        // The application context is kept, so the singleton does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        TalResultCode.initData();
        // The wrapper and engine are created once. Repeated init calls keep the existing ones and
        // their native handles.
        if (null == this.evalWrapper) {
            this.evalWrapper = new EvalJniWrapper();
        }

        if (null == this.evalEngine) {
            this.evalEngine = new AssessEngine(this.context);
        }

        // The cache directory is set only when external storage gives one.
        if (this.context.getExternalCacheDir() != null) {
            FileUtil.setCacheDir(this.context.getExternalCacheDir().getAbsolutePath());
        }

        try {
            SessionUtil.setPackageName(this.context.getPackageName());
        } catch (Exception e) {
            Log.d(TAG, "init e:" + e);
        }

    }

    public void setAssessListener(TalEvaluatorListener evaluatorListener) {
        TalSpeechLog.d(TAG, "setAssessListener:");
        this.evaluatorListener = evaluatorListener;
        if (this.evalEngine != null) {
            // The listener is handed to the engine as well, which sends results through it.
            this.evalEngine.setListener(evaluatorListener);
        }

    }

    public void setAssessTimeout(int subTimeOut, int resultTimeOut) {
        TalSpeechLog.d(TAG, "setAssessTimeout subTimeout:" + subTimeOut + " resultTimeout:" + resultTimeOut);
        // Seconds are turned into milliseconds, for example 5 becomes 5000. Zero or negative
        // values leave the current timeout unchanged.
        if (subTimeOut > 0) {
            TalConstants.setSubTimeOut(subTimeOut * 1000);
        }

        if (resultTimeOut > 0) {
            TalConstants.setResultTimeOut(resultTimeOut * 1000);
        }

    }

    public void setCustomFlowData(String data) {
        if (evalEngine != null) {
            this.evalEngine.setCustomFlowData(data);
        }

    }

    public void unRegisterAssessListener() {
        TalSpeechLog.i(TAG, "unRegisterAssessListener()");
        this.evaluatorListener = null;
        // The init callback is cleared too, so a model load still running on its worker thread
        // reports nothing.
        this.initLocalCallback = null;
        if (this.evalEngine != null) {
            this.evalEngine.setListener(null);
        }

    }
}
