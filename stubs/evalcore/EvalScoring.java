package evalcore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-ins for the assessment engine and service: a plain score from the audio
 * (16 kHz, 16-bit mono PCM) and the reference text. A word counts as read when the audio is voiced
 * and long enough to reach it, at 0.4 s a word.
 */
public final class EvalScoring {
    private static final Pattern WORD = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}']+");
    private static final double SECONDS_PER_WORD = 0.4;
    private static final int VOICED_MEAN_AMPLITUDE = 100;

    private EvalScoring() {
    }

    /** The text's words, lower case; each Chinese character is a word. */
    public static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(text == null ? "" : text);
        while (matcher.find()) {
            words.add(matcher.group().toLowerCase(Locale.ROOT));
        }
        return words;
    }

    public static JSONObject result(List<String> words, byte[] audio, boolean end) throws JSONException {
        double seconds = audio.length / 32000.0;
        long amplitude = 0;
        for (int i = 0; i + 1 < audio.length; i += 2) {
            amplitude += Math.abs((short) ((audio[i + 1] << 8) | (audio[i] & 0xff)));
        }
        boolean voiced = audio.length >= 2 && amplitude / (audio.length / 2) >= VOICED_MEAN_AMPLITUDE;
        int read = voiced ? (int) Math.min(words.size(), Math.floor(seconds / SECONDS_PER_WORD)) : 0;
        JSONArray wordScores = new JSONArray();
        for (int i = 0; i < words.size(); i++) {
            wordScores.put(new JSONObject().put("word", words.get(i)).put("score", i < read ? 100 : 0));
        }
        return new JSONObject()
                .put("final", end)
                .put("audio_bytes", audio.length)
                .put("duration", seconds)
                .put("score", words.isEmpty() ? 0 : 100 * read / words.size())
                .put("words", wordScores);
    }
}
