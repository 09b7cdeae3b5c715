/*
 * The service can recompute the signature only from the same date text and params, so the date
 * text is sent as a header as well as signed.
 */
package com.garrora.speech.util;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request to the assessment service: an HMAC-SHA256, keyed with the access key, over the
 * sorted params and the date.
 */
public class SignatureUtil {
    public static final String HEADER_ACCESS_ID = "X-Access-Id";
    public static final String HEADER_DATE = "X-Date";
    public static final String HEADER_SIGNATURE = "X-Signature";

    /**
     * A new formatter on every call, since SimpleDateFormat is not safe to share across threads.
     * Locale.US keeps day and month names in English whatever the device locale is.
     */
    public static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static Map<String, String> createSignedHeaders(String key, String secret, Date date,
                                                          Map<String, String> params) throws Exception {
        String dateText = dateFormat().format(date);
        StringBuilder content = new StringBuilder();
        // A TreeMap sorts keys, so insertion order does not matter: {b=2, a=1} with date D signs
        // "a=1&b=2&D". With no params, only D is signed.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            content.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        content.append(dateText);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_ACCESS_ID, key);
        headers.put(HEADER_DATE, dateText);
        // The 32-byte HMAC is Base64-encoded into 44 characters.
        headers.put(HEADER_SIGNATURE, Base64.getEncoder().encodeToString(
                mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8))));
        return headers;
    }
}
