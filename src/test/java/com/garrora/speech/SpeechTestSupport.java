/*
 * Shared helpers for the speech SDK's Robolectric tests. They drive the fake SystemClock forward,
 * build synthetic 16-bit PCM audio, feed that audio to the shadow microphone and poll the main
 * looper until a condition holds. Listener records every result and error code the SDK delivers,
 * so a test can assert on their order afterwards.
 */
package com.garrora.speech;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.garrora.speech.Interface.TalEvaluatorListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAudioRecord;

/** Listener and waits shared by the speech SDK's tests. */
public final class SpeechTestSupport {
    public static final String CONTENT = "{\"text\":\"hello world\"}";
    /**
     * Static, so it keeps counting across tests in the same JVM; each window is measured from the
     * last value set here rather than from real time.
     */
    private static long clock = 0;

    private SpeechTestSupport() {
    }

    /** Moves the clock well past the previous start, so the start throttle is not hit. */
    public static void nextStartWindow() {
        // Adds 3,600,000 ms per call, so the first call sets the clock to 3,600,000 and the second
        // to 7,200,000.
        clock += 60 * 60 * 1000;
        SystemClock.setCurrentTimeMillis(clock);
    }

    /** 16-bit PCM at a steady amplitude, voiced for the scoring. */
    public static byte[] voiced(int bytes) {
        byte[] audio = new byte[bytes];
        // Fills whole 2-byte samples only, so an odd length leaves its last byte at zero;
        // voiced(5) writes bytes 0 to 3.
        for (int i = 0; i + 1 < bytes; i += 2) {
            // Samples alternate between +1000 and -1000 and are stored little-endian, low byte
            // first and then the high byte from the shift by 8.
            short sample = (short) ((i / 2) % 2 == 0 ? 1000 : -1000);
            audio[i] = (byte) sample;
            audio[i + 1] = (byte) (sample >> 8);
        }
        return audio;
    }

    /** The microphone hears voiced audio, a buffer every few milliseconds. */
    public static void voicedMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Fills exactly the span the recorder asked for and reports the full size as read,
                // so every read succeeds. The 5 ms sleep paces reads the way a real device would.
                System.arraycopy(voiced(sizeInBytes), 0, audioData, offsetInBytes, sizeInBytes);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared, so the recording thread can
                    // still see that it was asked to stop.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // There are 1000 rounds with a 10 ms sleep each, which gives about ten seconds of waiting
        // plus the time spent idling.
        for (int i = 0; i < 1000; i++) {
            // Runs the main-thread tasks posted so far before the check, so that callbacks
            // delivered through the looper are counted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    public static class Listener implements TalEvaluatorListener {
        /**
         * These lists are thread-safe and finalResult is volatile, so the polling test thread can
         * read them while callbacks may arrive on other threads.
         */
        public final List<String> results = new CopyOnWriteArrayList<>();
        public final List<Integer> errors = new CopyOnWriteArrayList<>();
        public volatile String finalResult;

        @Override
        public void onAssessResult(String result, boolean isFinal) {
            results.add(result);
            if (isFinal) {
                finalResult = result;
            }
        }

        @Override
        public void onAssessError(int errorCode, String msg) {
            errors.add(errorCode);
        }
    }
}
