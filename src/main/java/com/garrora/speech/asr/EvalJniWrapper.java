/*
 * Wraps the native evaluation engine and keeps one native handle for Chinese and one shared by
 * every other language. The handle a call uses is chosen when the call is made, from the language
 * type held in TalConstants, so that value must be set before creating, using or freeing an
 * instance. Each call logs before and after the native step.
 */
package com.garrora.speech.asr;

import com.garrora.speech.TalEvalJni;
import com.garrora.speech.speechrecognizer.TalConstants;

public class EvalJniWrapper {
    // Separate native engine handles for Chinese and for the other language
    private long zhHandle;
    private long otherHandle;

    static {
        // Runs once, when this class is initialized, so the native library is present before any
        // engine call made through this wrapper.
        System.loadLibrary("eval_core");
    }

    public EvalJniWrapper() {
    }

    public long createEvalInstance(String modelPath) {
        TalSpeechLog.i("TalEvaJniUtil", "CreatEvalInstance start");
        // The returned handle is not stored here; the client treats 0 as a failed creation and
        // passes any other value to setEvalHandle.
        long eval = TalEvalJni.CreatEvalInstance(modelPath);
        TalSpeechLog.i("TalEvaJniUtil", "CreatEvalInstance end eval" + eval);
        return eval;
    }

    public String evaluate(byte[] data, int size, boolean end) {
        TalSpeechLog.i("TalEvaJniUtil", "Evaluate data:" + size + " end:" + end);
        // The decode flag is true only while the native call runs, and startCheck in the client
        // rejects a new session with 1145 while it is set.
        TalConstants.setDecodeStatus(true);
        String result = TalEvalJni.Evaluate(this.getEvalHandle(), data, size, end);
        TalConstants.setDecodeStatus(false);
        TalSpeechLog.i("TalEvaJniUtil", "Evaluate end evaluateResult");
        return result;
    }

    public void setEvalHandle(long eval) {
        TalSpeechLog.i("TalEvaJniUtil", "setEvalHandle lang type:" + TalConstants.getParamLanguageType());
        // The slot is chosen by the language type at the time of this call, not at creation time,
        // so callers must set the language first.
        if (TalConstants.isZhLang()) {
            this.zhHandle = eval;
        } else {
            this.otherHandle = eval;
        }

    }

    public boolean freeEvalInstance() {
        long eval = this.getEvalHandle();
        TalSpeechLog.i("TalEvaJniUtil", "FreeEvalInstance eval:" + eval);
        // A zero handle means no instance for the current language. Only that language's slot is
        // freed and cleared, and the other language's handle stays as it was.
        if (0L != eval) {
            TalEvalJni.FreeEvalInstance(this.getEvalHandle());
            this.setEvalHandle(0L);
            TalSpeechLog.i("TalEvaJniUtil", "FreeEvalInstance end");
            return true;
        } else {
            return false;
        }
    }

    public int getLastError() {
        TalSpeechLog.i("TalEvaJniUtil", "GetLastError");
        int errorCode = TalEvalJni.GetLastError();
        TalSpeechLog.i("TalEvaJniUtil", "GetLastError errorCode:" + errorCode);
        return errorCode;
    }

    public String detectOOV(String ref) {
        TalSpeechLog.i("TalEvaJniUtil", "DetectOOV ref:" + ref);
        String result = TalEvalJni.DetectOOV(this.getEvalHandle(), ref);
        TalSpeechLog.i("TalEvaJniUtil", "DetectOOV end result:" + result);
        return result;
    }

    public int reset() {
        TalSpeechLog.i("TalEvaJniUtil", "Reset");
        int code = TalEvalJni.Reset(this.getEvalHandle());
        TalSpeechLog.i("TalEvaJniUtil", "Reset end code:" + code);
        return code;
    }

    public int setParam(String param) {
        TalSpeechLog.i("TalEvaJniUtil", "SetParam");
        int setParamCode = TalEvalJni.SetParam(this.getEvalHandle(), param);
        TalSpeechLog.i("TalEvaJniUtil", "SetParam setParamCode:" + setParamCode);
        return setParamCode;
    }

    public int start(String param) {
        TalSpeechLog.i("TalEvaJniUtil", "Start");
        int starCode = TalEvalJni.Start(this.getEvalHandle(), param);
        TalSpeechLog.i("TalEvaJniUtil", "Start starCode:" + starCode);
        return starCode;
    }

    public long getEvalHandle() {
        TalSpeechLog.i("TalEvaJniUtil", "getEvalHandle lang type:" + TalConstants.getParamLanguageType());
        // Every language except Chinese reads the same otherHandle, so loading a model for one
        // non-Chinese language replaces the handle used by the others.
        return TalConstants.isZhLang() ? this.zhHandle : this.otherHandle;
    }
}
