/*
 * Builds URL query strings from a map.
 */
package com.garrora.speech.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class QueryUtil {
    /** "?k1=v1&k2=v2" with URL-encoded keys and values; "" for no params. */
    public static String toQueryString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys and values are encoded; the order follows the map's iteration. For {"a b": "1",
            // "c": "x&y"} in that order, the result is "?a+b=1&c=x%26y".
            query.append(query.length() == 0 ? '?' : '&')
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
