/*
 * Tests TalAssessClient against a local engine whose model is a small temporary word file. setUp
 * prepares the shared singleton before every test: it registers the listener, turns the power
 * status on, moves the start window and sets a save directory. It also requires createLocalEngine
 * to return 0. The tests then drive sessions through the custom-audio and microphone paths and
 * check the listener's results and error codes. tearDown releases the engine and removes the
 * microphone source, so no session or audio source carries over.
 */
package com.garrora.speech.client;

import static com.garrora.speech.SpeechTestSupport.CONTENT;
import static com.garrora.speech.SpeechTestSupport.await;
import static com.garrora.speech.SpeechTestSupport.voiced;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrora.speech.Interface.TalInitLocalCallback;
import com.garrora.speech.SpeechTestSupport;
import com.garrora.speech.entity.TalEvalParams;
import com.garrora.speech.entity.TalLanguageType;
import com.garrora.speech.speechrecognizer.TalConstants;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class TalAssessClientOfflineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * getInstance returns the same client for every test, which is why tearDown must release it.
     */
    private final TalAssessClient client = TalAssessClient.getInstance();
    private final SpeechTestSupport.Listener listener = new SpeechTestSupport.Listener();
    private final List<Integer> initCodes = new CopyOnWriteArrayList<>();
    private final TalInitLocalCallback initCallback = new TalInitLocalCallback() {
        @Override
        public void onSuccess() {
            // A success is recorded as 0, so a single list holds the outcomes of successive
            // creates in the order they were reported.
            initCodes.add(0);
        }

        @Override
        public void onFail(int code, String msg) {
            initCodes.add(code);
        }
    };
    private File model;
    private File saveDir;

    @Before
    public void setUp() throws Exception {
        client.init(RuntimeEnvironment.getApplication());
        client.setAssessListener(listener);
        // With the power status false, a start reports 1100, as startChecksReportTheFirstFailure
        // shows.
        TalConstants.setPowerStatus(true);
        SpeechTestSupport.nextStartWindow();
        model = folder.newFile("model.txt");
        Files.write(model.toPath(), "hello world good morning".getBytes());
        saveDir = new File(folder.getRoot(), "audio");
        TalEvalParams params = new TalEvalParams();
        params.saveFilePath = saveDir.getPath();
        assertTrue(client.assessSetParam(params));
        // The two-argument create returns its code directly: 0 when the model loads, 4005 for a
        // missing path and 4007 for an empty file.
        assertEquals(0, client.createLocalEngine(model.getPath(), TalLanguageType.LANG_TYPE_ZH));
    }

    @After
    public void tearDown() {
        client.assessRelease();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void customAudioGivesAResultPerChunkThenTheFinalOneAndIsSaved() throws Exception {
        client.assessStartWithCustom(CONTENT);
        // Nine 3200-byte chunks make 28800 bytes, which matches audio_bytes and the saved file's
        // length. Ten results means one per chunk plus the final one after stop.
        byte[] chunk = voiced(3200);
        for (int i = 0; i < 9; i++) {
            client.assessDecodeWithCustom(chunk, chunk.length);
        }
        client.assessStopListening();

        assertEquals(List.of(), listener.errors);
        assertEquals(10, listener.results.size());
        JSONObject result = new JSONObject(listener.finalResult);
        assertTrue(result.getBoolean("final"));
        assertEquals(28800, result.getInt("audio_bytes"));
        assertEquals(100, result.getInt("score"));
        assertFalse(TalConstants.isTaskIng());
        assertEquals(saveDir.getPath(), client.getSavePath());
        File[] saved = saveDir.listFiles();
        // A single session writes exactly one file into saveDir.
        assertEquals(1, saved.length);
        assertEquals(28800, saved[0].length());
    }

    @Test
    public void microphoneAudioReachesTheEngineUntilStopped() throws Exception {
        SpeechTestSupport.voicedMicrophone();
        client.assessStartListening(CONTENT);
        // Microphone reads run on their own thread, so the test waits for at least three results
        // before it stops.
        await(() -> listener.results.size() >= 3);
        client.assessStopListening();

        JSONObject result = new JSONObject(listener.finalResult);
        assertTrue(result.getBoolean("final"));
        assertTrue(result.getInt("audio_bytes") > 0);
        // The final result is also the last entry delivered, so no chunk result arrives after it.
        assertEquals(listener.finalResult, listener.results.get(listener.results.size() - 1));
        assertFalse(TalConstants.isTaskIng());
    }

    @Test
    public void cancelEndsTheSessionWithoutAResult() {
        client.assessStartWithCustom(CONTENT);
        client.assessCancel();
        // After the cancel, this decode and the stop produce no final result.
        client.assessDecodeWithCustom(voiced(3200), 3200);
        client.assessStopListening();
        assertNull(listener.finalResult);
        assertFalse(TalConstants.isTaskIng());
    }

    @Test
    public void releaseFreesTheEngineSoTheNextStartReports4006() {
        // After release, both the start and DetectOOV report 4006, and DetectOOV returns an empty
        // string.
        client.assessRelease();
        client.assessStartWithCustom(CONTENT);
        assertEquals("", client.DetectOOV("hello"));
        assertEquals(List.of(4006, 4006), listener.errors);
    }

    @Test
    public void startChecksReportTheFirstFailure() {
        client.assessStartWithCustom("{\"text\":\"\"}");
        client.assessStartWithCustom("not json");
        client.assessStartWithCustom(CONTENT);
        client.assessStartWithCustom(CONTENT);
        SpeechTestSupport.nextStartWindow();
        client.assessStartWithCustom(CONTENT);
        client.assessCancel();
        client.assessStartListening(CONTENT);
        client.assessStartListening(CONTENT);
        TalConstants.setPowerStatus(false);
        client.assessStartWithCustom(CONTENT);
        // The expected list fixes the codes for the whole sequence. The empty text gives 1115 and
        // the unparsable content gives 4004. The middle codes come from repeated starts made
        // around a clock advance and a cancel. The last start, made with the power off, gives
        // 1100.
        assertEquals(List.of(1115, 4004, 1125, 1145, 1125, 1100), listener.errors);
    }

    @Test
    public void paramOutOfRangeGives1120AndBlocksStarts() {
        TalEvalParams params = new TalEvalParams();
        // A threshold of 30 is rejected. assessSetParam returns false and reports 1120, and the
        // next start also reports 1120, so a rejected parameter set blocks starts.
        params.highScoreThreshold = 30f;
        assertFalse(client.assessSetParam(params));
        client.assessStartWithCustom(CONTENT);
        assertEquals(List.of(1120, 1120), listener.errors);
    }

    @Test
    public void detectOovGivesTheWordsTheModelLacks() throws Exception {
        // The model holds hello, world, good and morning. The capitalised "Hello" is not reported,
        // and only "tea" comes back, as a JSON array.
        assertEquals("[\"tea\"]", client.DetectOOV("Hello tea world"));
    }

    @Test
    public void missingModelGives4005() {
        assertEquals(4005, client.createLocalEngine(new File(folder.getRoot(), "none").getPath(), TalLanguageType.LANG_TYPE_EN));
        // The three-argument form reports through the callback instead of returning a code; an
        // empty path also gives 4005.
        client.createLocalEngine("", TalLanguageType.LANG_TYPE_EN, initCallback);
        assertEquals(List.of(4005), initCodes);
    }

    @Test
    public void asyncCreateIsReadyAndReports1146WhileLoading() throws Exception {
        File fifo = new File(folder.getRoot(), "model.fifo");
        // mkfifo needs a Unix host. Reading a named pipe blocks until a writer opens it, so the
        // first async create stays loading until the FileWriter below writes to it.
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        client.createLocalEngine(fifo.getPath(), TalLanguageType.LANG_TYPE_EN, initCallback);
        // This create arrives while the first is still loading and is refused with 1146. That
        // refusal comes before the first create's 0, so the order is [1146, 0].
        client.createLocalEngine(model.getPath(), TalLanguageType.LANG_TYPE_EN, initCallback);
        try (FileWriter writer = new FileWriter(fifo)) {
            writer.write("hello world");
        }
        await(() -> initCodes.size() == 2);
        assertEquals(List.of(1146, 0), initCodes);
        assertEquals("[]", client.DetectOOV("hello"));
    }

    @Test
    public void unreadableModelGivesTheEngineError() throws Exception {
        File empty = folder.newFile("empty.txt");
        // The file exists but is empty, so the code is 4007 rather than the 4005 given for a
        // missing path.
        assertEquals(4007, client.createLocalEngine(empty.getPath(), TalLanguageType.LANG_TYPE_EN));
    }

    @Test
    public void unregisteredListenerHearsNothing() {
        client.unRegisterAssessListener();
        client.assessStartWithCustom(CONTENT);
        client.assessDecodeWithCustom(voiced(3200), 3200);
        client.assessStopListening();
        // Empty content would otherwise report an error; nothing is heard here because the
        // listener is no longer registered.
        client.assessStartWithCustom("");
        assertTrue(listener.results.isEmpty());
        assertTrue(listener.errors.isEmpty());
    }
}
