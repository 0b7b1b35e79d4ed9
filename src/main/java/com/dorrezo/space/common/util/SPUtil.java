/*
 * Reads and writes key-value pairs in three private shared-preferences files: the typed getters
 * and setters share one file, getPreferences exposes a second, and the cache-time helpers store
 * "appid|time" strings in a third. With a null context the setters do nothing and the getters
 * return false, 0, 0 or ""; getPreferences and getCacheTimePreferences take no null check.
 */
package com.dorrezo.space.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private SPUtil() {
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE; apply() updates the in-memory map at once and writes
            // to disk in the background, so a read right after sees the new value.
            SharedPreferences sp = context.getSharedPreferences("DorrezoInfo", 0);
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("DorrezoInfo", 0);
            // A missing key also returns false, so it cannot be told apart from a stored false;
            // the int, long and string getters behave the same with 0 and "".
            return sp.getBoolean(key, false);
        }
        return false;
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("DorrezoInfo", 0);
            sp.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("DorrezoInfo", 0);
            return sp.getInt(key, 0);
        }
        return 0;
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("DorrezoInfo", 0);
            sp.edit().putLong(key, value).apply();
        }
    }

    public static long getLong(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("DorrezoInfo", 0);
            return sp.getLong(key, 0);
        }
        return 0;
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("DorrezoInfo", 0);
            sp.edit().putString(key, value).apply();
        }
    }

    public static String getString(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("DorrezoInfo", 0);
            return sp.getString(key, "");
        }
        return "";
    }

    public static SharedPreferences getPreferences(Context context) {
        // This uses the file "Dorrezo", separate from "DorrezoInfo" used by the typed getters and
        // setters.
        return context.getApplicationContext().getSharedPreferences("Dorrezo", 0);
    }

    /**
     * Same file as getCacheTime and saveCacheTime, opened on the given context rather than its
     * application context.
     */
    public static SharedPreferences getCacheTimePreferences(Context context) {
        return context.getSharedPreferences("DorrezoCacheTime", 0);
    }

    public static String[] getCacheTime(Context context, String key) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("DorrezoCacheTime", 0);
            String time = preferences.getString(key, null);
            if (time != null) {
                // The pipe is escaped because split takes a regex. Example: saveCacheTime(ctx,
                // "k", "a1", "1700") stores "a1|1700" and this returns ["a1", "1700"]; trailing
                // empty parts are dropped, so an empty time gives just ["a1"].
                return time.split("\\|");
            }
        }
        // A null context or an absent key gives an empty array, so callers must check the length
        // before indexing.
        return new String[0];
    }

    public static void saveCacheTime(Context context, String key, String appid, String time) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("DorrezoCacheTime", 0);
            // A "|" inside appid would add another split point when the value is read back.
            preferences.edit().putString(key, appid + "|" + time).apply();
        }
    }
}
