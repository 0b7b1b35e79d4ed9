package com.dorrezo.space.code;

import android.content.ContentValues;

public class ContentValuesHelper {

    /**
     * Null values are skipped, so the key is left absent rather than stored as NULL.
     */
    public static void putValue(ContentValues contentValues, String str, Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof Byte) {
            contentValues.put(str, (Byte) obj);
            return;
        }
        if (obj instanceof String) {
            contentValues.put(str, (String) obj);
            return;
        }
        // ContentValues has no Character overload, so chars are stored as one-character strings.
        if (obj instanceof Character) {
            contentValues.put(str, String.valueOf((Character) obj));
            return;
        }
        if (obj instanceof Short) {
            contentValues.put(str, (Short) obj);
            return;
        }
        if (obj instanceof Integer) {
            contentValues.put(str, (Integer) obj);
            return;
        }
        if (obj instanceof Long) {
            contentValues.put(str, (Long) obj);
            return;
        }
        if (obj instanceof Float) {
            contentValues.put(str, (Float) obj);
            return;
        }
        if (obj instanceof Double) {
            contentValues.put(str, (Double) obj);
            return;
        }
        // Checked after String so non-String text types are converted; any other type falls back
        // to its toString().
        if (obj instanceof CharSequence) {
            contentValues.put(str, String.valueOf(obj));
        } else if (obj instanceof byte[]) {
            contentValues.put(str, (byte[]) obj);
        } else {
            contentValues.put(str, String.valueOf(obj));
        }
    }
}
