package com.dorrezo.space.code;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.space.common.provider.DorrezoProvider;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.IOUtils;
import com.dorrezo.space.common.util.SQLUtils;
import com.dorrezo.space.common.util.log.DevLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class KeyValueStore extends DorrezoProvider {

    public final Map<String, Object> cache = new ConcurrentHashMap<>();

    public static final String logTag = "\u02bc\u02bd\u02bf\u02c8";

    public KeyValueStore(String table) {
        String sql = String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s)", table,
                "KEY VARCHAR,VALUE VARCHAR");

        Context context = ContextUtils.getApplication();

        String execSQL = "execSQL";
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DorrezoProvider.getUri(context, execSQL);
        resolver.call(uri, execSQL, sql, null);
    }

    public abstract String getTableName();

    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, Class<T> valueType) {
        T value = null;
        if (cache.containsKey(key)) {
            Object original = cache.get(key);
            try {
                String str = String.valueOf(original);
                if (valueType == String.class) {
                    value = (T) str;
                } else if (valueType == int.class) {
                    value = (T) Integer.valueOf(str);
                } else if (valueType == long.class) {
                    value = (T) Long.valueOf(str);
                } else if (valueType == float.class) {
                    value = (T) Float.valueOf(str);
                } else if (valueType == boolean.class) {
                    value = (T) Boolean.valueOf(str);
                } else if (valueType == double.class) {
                    value = (T) Double.valueOf(str);
                } else {
                    value = (T) original;
                }
            } catch (Exception ex) {
                ErrorLogger.logError(ex, new StringBuilder().append(logTag).append(" typeSet error: "));
            }
        }
        return value;
    }

    public void loadAll(Context context) {
        Cursor cursor = null;
        try {
            Uri uri = DorrezoProvider.getUri(context, getTableName());
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, new String[]{"KEY", "VALUE"}, null, null, null);
            if (cursor != null) {
                String[] names = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndexOrThrow(names[0]);
                    String key = cursor.getString(index);
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    int valueIndex = cursor.getColumnIndexOrThrow(names[1]);
                    int valueType = cursor.getType(valueIndex);
                    Object value = SQLUtils.getCursorValue(valueType, cursor, valueIndex);
                    if (value != null) {
                        cache.put(key, value);
                    }
                }
            }
        } catch (Exception ex) {
            DevLog.logW(logTag + " hashSet error: " + ex.getMessage());
        } finally {
            IOUtils.close(cursor);
        }
    }

    public void remove(String key) {
        try {
            if (!cache.containsKey(key)) return;
            Context context = ContextUtils.getApplication();
            Uri uri = DorrezoProvider.getUri(context, getTableName());
            ContentResolver resolver = ContextUtils.getApplication().getContentResolver();
            String where = "KEY = ?";
            String[] whereArgs = {key};
            int deleted = resolver.delete(uri, where, whereArgs);
            if (deleted >= 0) {
                cache.remove(key);
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder().append(logTag).append(" delete error: "));
        }
    }

    public void setValue(String key, Object value) {
        try {
            Context context = ContextUtils.getApplication();
            Uri uri = DorrezoProvider.getUri(context, getTableName());
            ContentResolver resolver = context.getContentResolver();
            if (!cache.containsKey(key)) {
                ContentValues values = new ContentValues();
                SQLUtils.putObject(values, "KEY", key);
                SQLUtils.putObject(values, "VALUE", value);
                resolver.insert(uri, values);
            } else {
                Object original = cache.get(key);
                if (original != null && !original.equals(value)) {
                    ContentValues values = new ContentValues();
                    SQLUtils.putObject(values, "KEY", key);
                    SQLUtils.putObject(values, "VALUE", value);
                    String where = "KEY = ?";
                    String[] whereArgs = {key};
                    resolver.update(uri, values, where, whereArgs);
                } else {
                    return;
                }
            }
            cache.put(key, value);
        } catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder().append(logTag).append(" set error: "));
        }
    }
}
