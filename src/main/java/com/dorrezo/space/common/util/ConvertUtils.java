/*
 * Converts HTTP header data between JSON text, multi-valued header maps and flat string maps.
 * convertHeader and convertMap2JSonObject return null for empty input instead of an empty result.
 */
package com.dorrezo.space.common.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * Malformed JSON throws JSONException. Non-string values become their string form through
     * optString, so {"n":1} maps n to "1", and empty keys are dropped.
     */
    public static Map<String, String> convertHeader(final String headerJson) throws JSONException {
        if (TextUtils.isEmpty(headerJson)) {
            return null;
        }
        Map<String, String> headerMap = new HashMap<>();
        final JSONObject jb = new JSONObject(headerJson);
        Iterator<String> it = jb.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (!TextUtils.isEmpty(key)) {
                headerMap.put(key, jb.optString(key));
            }
        }
        return headerMap;
    }

    public static Map<String, String> convertHeaderToMap(final Map<String, List<String>> headers) {
        // Keys are compared without case, so "Content-Type" and "content-type" collapse into one
        // entry and the one iterated later wins. Lookups by either spelling also succeed.
        final Map<String, String> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (final Map.Entry<String, List<String>> header : headers.entrySet()) {
            final String key = header.getKey();
            final List<String> value = header.getValue();
            // Entries with a null or empty key or a null value list are skipped.
            if (TextUtils.isEmpty(key) || value == null) continue;

            final StringBuilder contents = new StringBuilder();
            final int size = value.size();
            // Several values are joined with "#", so a, b and c give "a#b#c", and an empty list
            // gives "".
            if (size == 1) {
                contents.append(value.get(0));
            } else {
                for (int i = 0; i < size; i++) {
                    contents.append(value.get(i));
                    if (i != size - 1) {
                        contents.append("#");
                    }
                }
            }
            result.put(key, contents.toString());
        }
        return result;
    }

    /**
     * 将Map转换为JSONObject
     */
    public static JSONObject convertMap2JSonObject(final Map<String, String> map) throws JSONException {
        if (map == null || map.isEmpty()) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // org.json's put removes the key when the value is null, so null map values do not
            // appear in the result.
            jsonObject.put(entry.getKey(), entry.getValue());
        }
        return jsonObject;
    }
}
