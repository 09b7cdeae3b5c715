/*
 * Static native entry points, all keyed by the handle that CreatEvalInstance returns. The native
 * library must be loaded before any of them is called; otherwise the JVM throws
 * UnsatisfiedLinkError.
 */
package com.garrora.speech;

/**
 * JNI binding of the native assessment engine eval_core, which EvalJniWrapper loads. A handle of
 * 0 means no instance.
 */
public class TalEvalJni {
    public static native long CreatEvalInstance(String modelPath);

    public static native String Evaluate(long handle, byte[] data, int size, boolean end);

    public static native void FreeEvalInstance(long handle);

    public static native int GetLastError();

    public static native String DetectOOV(long handle, String ref);

    public static native int Reset(long handle);

    public static native int SetParam(long handle, String param);

    public static native int Start(long handle, String param);
}
