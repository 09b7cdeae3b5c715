/*
 * Tests TalAssessClient's online mode against a local assessment service built by
 * AssessServiceStub, whose URL is placed in a system property before init. setUp authorises with
 * the key pair the service accepts, turns the power status on and selects SERVER_TYPE_PASS. The
 * tests then check results, custom data, error codes and whether the socket is closed. Timeout
 * tests advance the main looper's fake clock with idleFor, so deadlines pass without real waiting.
 * tearDown cancels any session, restores both timeouts to 10 and stops the service.
 */
package com.garrora.speech.client;

import static com.garrora.speech.SpeechTestSupport.CONTENT;
import static com.garrora.speech.SpeechTestSupport.await;
import static com.garrora.speech.SpeechTestSupport.voiced;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.garrora.speech.Interface.TalAuthCallback;
import com.garrora.speech.Interface.TalConnectCallback;
import com.garrora.speech.SpeechTestSupport;
import com.garrora.speech.entity.TalEvalParams;
import com.garrora.speech.entity.TalSdkParams;
import com.garrora.speech.entity.TalServerType;
import com.garrora.speech.network.TalWebSocketManager;
import com.garrora.speech.speechrecognizer.TalConstants;
import com.garrora.speech.speechrecognizer.TalEnvConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import assessservice.AssessServiceStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class TalAssessClientOnlineTest {
    private final TalAssessClient client = TalAssessClient.getInstance();
    private final SpeechTestSupport.Listener listener = new SpeechTestSupport.Listener();
    /**
     * The service accepts only this id and key pair; authorising with any other key leads to
     * 10001.
     */
    private final AssessServiceStub service = new AssessServiceStub("access-id", "access-key");
    private final byte[] chunk = voiced(3200);

    @Before
    public void setUp() throws Exception {
        System.setProperty(TalEnvConfig.ASSESS_URL_PROPERTY, service.startAndGetUrl());
        client.init(RuntimeEnvironment.getApplication());
        client.setAssessListener(listener);
        authorise("access-key");
        TalConstants.setPowerStatus(true);
        SpeechTestSupport.nextStartWindow();
        TalEvalParams params = new TalEvalParams();
        params.serverType = TalServerType.SERVER_TYPE_PASS;
        assertTrue(client.assessSetParam(params));
    }

    @After
    public void tearDown() throws Exception {
        client.assessCancel();
        // Some tests shorten the timeouts. Because the client is a singleton, resetting them here
        // keeps short values out of later tests.
        client.setAssessTimeout(10, 10);
        service.stop();
        ShadowAudioRecord.clearSource();
    }

    /**
     * The callback ignores the outcome; what matters is that startAuthPaas stores the id and key
     * even when authorisation fails, as TalAuthClientTest shows.
     */
    private void authorise(String accessKey) {
        TalAuthClient.getInstance().startAuthPaas(new TalSdkParams("app", "key", "access-id", accessKey),
                new TalAuthCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
    }

    private void startCustomAndGetAResult() throws InterruptedException {
        // Counting from the current size lets this helper open a second session in the same test
        // and still wait for exactly one new result.
        int before = listener.results.size();
        client.assessStartWithCustom(CONTENT);
        client.assessDecodeWithCustom(chunk, chunk.length);
        await(() -> listener.results.size() == before + 1);
    }

    @Test
    public void customAudioIsAssessedByTheServiceAndTheSocketClosesAfterTheFinish() throws Exception {
        startCustomAndGetAResult();
        // One chunk plus eight more makes 9 × 3200 = 28800 bytes. Ten results means nine chunk
        // answers plus the finish.
        for (int i = 0; i < 8; i++) {
            client.assessDecodeWithCustom(chunk, chunk.length);
        }
        client.assessStopListening();
        await(() -> listener.finalResult != null);

        JSONObject result = new JSONObject(listener.finalResult);
        assertEquals("finish", result.getString("action"));
        assertEquals(28800, result.getInt("audio_bytes"));
        assertEquals(100, result.getInt("score"));
        assertEquals(10, listener.results.size());
        // The client closes its socket as soon as the finish arrives, but the service sees the
        // disconnect later, hence the await.
        assertFalse(TalWebSocketManager.getInstance().isSocketOpen());
        await(() -> service.getConnections().isEmpty());
        assertEquals(List.of(), listener.errors);
    }

    @Test
    public void microphoneAudioIsAssessedByTheService() throws Exception {
        SpeechTestSupport.voicedMicrophone();
        client.assessStartListening(CONTENT);
        await(() -> listener.results.size() >= 2);
        client.assessStopListening();
        await(() -> listener.finalResult != null);
        assertTrue(new JSONObject(listener.finalResult).getInt("audio_bytes") > 0);
        assertEquals(List.of(), listener.errors);
    }

    @Test
    public void customFlowDataReachesTheService() throws Exception {
        startCustomAndGetAResult();
        client.setCustomFlowData("{\"round\":2}");
        await(() -> service.getCustomData().equals(List.of("{\"round\":2}")));
    }

    @Test
    public void wrongKeyPairIsReportedAndCancelsTheSession() throws Exception {
        authorise("wrong-key");
        client.assessStartWithCustom(CONTENT);
        // The refusal arrives asynchronously, so the test waits for it and then for the task flag
        // to clear.
        await(() -> !listener.errors.isEmpty());
        assertEquals(List.of(10001), listener.errors);
        await(() -> !TalConstants.isTaskIng());
    }

    @Test
    public void serviceClosingMidSessionGives1141() throws Exception {
        startCustomAndGetAResult();
        // Stopping the service drops the open connection, and the client reports 1141 once.
        service.stop();
        await(() -> !listener.errors.isEmpty());
        assertEquals(List.of(1141), listener.errors);
        await(() -> !TalConstants.isTaskIng());
    }

    @Test
    public void noNetworkGives1140() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start fails at once with 1140, with no wait needed.
        shadowOf(manager).setActiveNetworkInfo(null);
        client.assessStartWithCustom(CONTENT);
        assertEquals(List.of(1140), listener.errors);

        // A connect made straight to a new manager tells its own callback; the manager is then
        // dropped, since it keeps this test's context.
        Field instance = TalWebSocketManager.class.getDeclaredField("talWebSocketManager");
        instance.setAccessible(true);
        // Setting a static field takes null as the target object. Clearing the field makes
        // getInstance(context) build a new manager.
        instance.set(null, null);
        List<Integer> connectErrors = new ArrayList<>();
        TalWebSocketManager.getInstance(RuntimeEnvironment.getApplication()).connect(CONTENT, new TalConnectCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                connectErrors.add(errorCode);
            }

            @Override
            public void onMessage(String result) {
            }
        });
        assertEquals(List.of(1140), connectErrors);
        instance.set(null, null);
    }

    @Test
    public void serviceThatStopsAnsweringAudioGives1142AfterTheSubTimeout() throws Exception {
        // The first argument is the sub timeout in seconds. No error at 900 ms but 1142 by 1100 ms
        // puts the deadline about one second after the unanswered decode.
        client.setAssessTimeout(1, 0);
        startCustomAndGetAResult();
        service.setAnswering(false);
        client.assessDecodeWithCustom(chunk, chunk.length);
        // idleFor advances the looper's fake clock and runs what falls due, so the timeout fires
        // without a real one-second sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(List.of(), listener.errors);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(1142), listener.errors);
        assertFalse(TalWebSocketManager.getInstance().isSocketOpen());
    }

    @Test
    public void missingFinalResultGives1143AfterTheResultTimeout() throws Exception {
        // The second argument is the result timeout. No error at 1900 ms but 1143 by 2100 ms puts
        // the deadline about two seconds after the stop.
        client.setAssessTimeout(0, 2);
        startCustomAndGetAResult();
        service.setAnswering(false);
        client.assessStopListening();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(List.of(), listener.errors);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(1143), listener.errors);
        assertFalse(TalWebSocketManager.getInstance().isSocketOpen());
    }

    @Test
    public void cancelAndReleaseCloseTheSocket() throws Exception {
        startCustomAndGetAResult();
        client.assessCancel();
        assertFalse(TalWebSocketManager.getInstance().isSocketOpen());
        await(() -> service.getConnections().isEmpty());

        SpeechTestSupport.nextStartWindow();
        startCustomAndGetAResult();
        client.assessRelease();
        assertFalse(TalWebSocketManager.getInstance().isSocketOpen());
        await(() -> service.getConnections().isEmpty());
        // Eleven seconds is past both restored ten-second timeouts, so an empty error list shows
        // that neither cancel nor release leaves a timeout pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(List.of(), listener.errors);
    }

    @Test
    public void releaseLeavesNoResultWaitForTheNextSession() throws Exception {
        startCustomAndGetAResult();
        // The service stops answering before the release. The next session then gets its result
        // and no error, so no result wait from the released session survives into it.
        service.setAnswering(false);
        client.assessRelease();
        await(() -> service.getConnections().isEmpty());
        service.setAnswering(true);
        SpeechTestSupport.nextStartWindow();
        startCustomAndGetAResult();
        assertTrue(TalWebSocketManager.getInstance().isSocketOpen());
        assertEquals(List.of(), listener.errors);
    }
}
