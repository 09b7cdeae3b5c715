/*
 * Engine instances live in a static map under handles counted from 1, each holding the model
 * file's word set, the session's reference words and the audio received so far. A failed creation
 * returns 0 and sets the code GetLastError reports. Start stores the text's words and clears the
 * audio; each Evaluate then appends its bytes and scores all audio so far with EvalScoring, so
 * audio before any Start scores against no words and gets 0.
 */
package evalcore;

import com.garrora.speech.TalEvalJni;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native assessment engine eval_core (TalEvalJni's natives), which can't be had
 * here; Robolectric runs it in place of the natives (robolectric.properties). The model file is a
 * word list; an instance keeps the reference text and the audio of one session.
 */
@Implements(TalEvalJni.class)
public class ShadowTalEvalJni {
    /** The model file is missing, unreadable or holds no word. */
    public static final int ERROR_MODEL = 4007;
    public static final int ERROR_HANDLE = 4006;
    public static final int ERROR_PARAM = 4003;
    public static final int START_OK = 1000;
    public static final int START_NO_TEXT = 1115;

    private static final Map<Long, Instance> INSTANCES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static volatile int lastError;

    private static final class Instance {
        final Set<String> vocabulary;
        List<String> reference = new ArrayList<>();
        JSONObject params = new JSONObject();
        ByteArrayOutputStream audio = new ByteArrayOutputStream();

        Instance(Set<String> vocabulary) {
            this.vocabulary = vocabulary;
        }
    }

    @Implementation
    protected static long CreatEvalInstance(String modelPath) {
        Set<String> vocabulary;
        try {
            vocabulary = new HashSet<>(EvalScoring.words(
                    new String(Files.readAllBytes(Paths.get(modelPath)), StandardCharsets.UTF_8)));
        } catch (IOException | RuntimeException e) {
            lastError = ERROR_MODEL;
            return 0;
        }
        if (vocabulary.isEmpty()) {
            lastError = ERROR_MODEL;
            return 0;
        }
        long handle = NEXT_HANDLE.getAndIncrement();
        INSTANCES.put(handle, new Instance(vocabulary));
        return handle;
    }

    @Implementation
    protected static String Evaluate(long handle, byte[] data, int size, boolean end) {
        Instance instance = INSTANCES.get(handle);
        if (instance == null) {
            lastError = ERROR_HANDLE;
            return "";
        }
        synchronized (instance) {
            instance.audio.write(data, 0, size);
            try {
                return EvalScoring.result(instance.reference, instance.audio.toByteArray(), end).toString();
            } catch (JSONException e) {
                return "";
            }
        }
    }

    @Implementation
    protected static void FreeEvalInstance(long handle) {
        INSTANCES.remove(handle);
    }

    @Implementation
    protected static int GetLastError() {
        return lastError;
    }

    /** The reference's words that the model's word list lacks, as a JSON array. */
    @Implementation
    protected static String DetectOOV(long handle, String ref) {
        Instance instance = INSTANCES.get(handle);
        JSONArray oov = new JSONArray();
        if (instance != null) {
            for (String word : EvalScoring.words(ref)) {
                if (!instance.vocabulary.contains(word)) {
                    oov.put(word);
                }
            }
        }
        return oov.toString();
    }

    @Implementation
    protected static int Reset(long handle) {
        Instance instance = INSTANCES.get(handle);
        if (instance == null) {
            return ERROR_HANDLE;
        }
        synchronized (instance) {
            instance.reference = new ArrayList<>();
            instance.audio = new ByteArrayOutputStream();
        }
        return 0;
    }

    @Implementation
    protected static int SetParam(long handle, String param) {
        Instance instance = INSTANCES.get(handle);
        if (instance == null) {
            return ERROR_HANDLE;
        }
        try {
            instance.params = new JSONObject(param);
            return 0;
        } catch (JSONException e) {
            return ERROR_PARAM;
        }
    }

    /** Takes the content JSON of a session; 1000 when its text holds a word. */
    @Implementation
    protected static int Start(long handle, String param) {
        Instance instance = INSTANCES.get(handle);
        if (instance == null) {
            return ERROR_HANDLE;
        }
        List<String> reference;
        try {
            reference = EvalScoring.words(new JSONObject(param).optString("text"));
        } catch (JSONException e) {
            return ERROR_PARAM;
        }
        if (reference.isEmpty()) {
            return START_NO_TEXT;
        }
        synchronized (instance) {
            instance.reference = reference;
            instance.audio = new ByteArrayOutputStream();
        }
        return START_OK;
    }
}
