/*
 * Puts any object into ContentValues through the put overload that matches its runtime type, and
 * falls back to its string form for types with no overload.
 */
package com.dorrezo.space.code;

import android.content.ContentValues;

public class ContentValuesHelper {

    public static void putValue(ContentValues contentValues, String key, Object value) {
        // A null value leaves the key absent rather than storing a SQL NULL.
        if (value == null) {
            return;
        }
        if (value instanceof Byte) {
            contentValues.put(key, (Byte) value);
            return;
        }
        if (value instanceof String) {
            contentValues.put(key, (String) value);
            return;
        }
        // ContentValues has no char overload, so a Character is stored as a one-character string.
        if (value instanceof Character) {
            contentValues.put(key, String.valueOf(value));
            return;
        }
        if (value instanceof Short) {
            contentValues.put(key, (Short) value);
            return;
        }
        if (value instanceof Integer) {
            contentValues.put(key, (Integer) value);
            return;
        }
        if (value instanceof Long) {
            contentValues.put(key, (Long) value);
            return;
        }
        if (value instanceof Float) {
            contentValues.put(key, (Float) value);
            return;
        }
        if (value instanceof Double) {
            contentValues.put(key, (Double) value);
            return;
        }
        // Other CharSequences, such as a StringBuilder, are stored as text. Booleans reach the
        // final branch and are stored as "true" or "false" text.
        if (value instanceof CharSequence) {
            contentValues.put(key, String.valueOf(value));
        } else if (value instanceof byte[]) {
            contentValues.put(key, (byte[]) value);
        } else {
            // Any other type is stored through its toString result.
            contentValues.put(key, String.valueOf(value));
        }
    }
}
