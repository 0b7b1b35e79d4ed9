/*
 * Converts between Android data containers: a Bundle into ContentValues, a cursor column into a
 * boxed Java object, and single values into ContentValues, leaving per-value handling to
 * ContentValuesHelper.putValue.
 */
package com.dorrezo.space.common.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.dorrezo.space.code.ContentValuesHelper;

import java.util.Set;

public class SQLUtils {
    private SQLUtils() {
    }

    public static ContentValues getContentValues(Bundle args) {
        if (args == null) {
            return null;
        }
        // Sized to the bundle's entry count; a null bundle returns null rather than an empty set.
        ContentValues contentValues = new ContentValues(args.size());
        Set<String> keys = args.keySet();
        for (String key : keys) {
            Object value = args.get(key);
            ContentValuesHelper.putValue(contentValues, key, value);
        }
        return contentValues;
    }

    public static Object getCursorValue(int type, Cursor cursor, int columnIndex) {
        // INTEGER becomes Long, FLOAT a Float and BLOB a byte[]; STRING and every other type,
        // including FIELD_TYPE_NULL, go through getString, which gives null for a SQL NULL.
        switch (type) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(columnIndex);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getFloat(columnIndex);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(columnIndex);
            case Cursor.FIELD_TYPE_STRING:
            default:
                return cursor.getString(columnIndex);
        }
    }

    public static void putObject(ContentValues contentValues, String key, Object value) {
        ContentValuesHelper.putValue(contentValues, key, value);
    }
}
