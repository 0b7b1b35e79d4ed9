/*
 * Wipes the app's stored state and offers small helpers for preferences, toasts and ending the
 * process. clear runs clearAppInfo first, which removes every key of the shared
 * DorrezoKeyValueStore instance. It then runs clearData, which queues cookie and WebView cache
 * removal on the UI thread and, without waiting for that, deletes cache directories, the
 * configured file path, cache-time preferences and two WebView databases. The int and string
 * getters and setters all use the private "DorrezoInfo" preferences file, so a value stored with
 * putInt or putString comes back through getInt or getString.
 */
package com.dorrezo.space.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorrezo.space.code.DorrezoKeyValueStore;
import com.dorrezo.space.code.KeyValueStore;
import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.common.util.SPUtil;
import com.dorrezo.space.common.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;

public class TestUtil {

    public static void clearAppInfo() {
        int state = DorrezoKeyValueStore.version;
        DorrezoKeyValueStore store = DorrezoKeyValueStore.InstanceHolder.instance;
        // The keys are copied into a new list first, so the loop walks a snapshot rather than the
        // live key set that remove may alter.
        ArrayList<String> keys = new ArrayList<>(store.cache.keySet());
        if (!keys.isEmpty()) {
            for (String key : keys) {
                DorrezoKeyValueStore.InstanceHolder.instance.remove(key);
            }
        }
    }

    private TestUtil() {
    }

    public static void clear(Context context) {
        clearAppInfo();
        clearData(context);
    }

    /**
     * Deletes the internal cache directory, the directory named by
     * DorrezoConfiguration.getFilePath() and the external cache, and clears the cache-time
     * preferences; the external cache is only touched when external storage reports MEDIA_MOUNTED.
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(new File(DorrezoConfiguration.getFilePath()));
        SPUtil.getCacheTimePreferences(context).edit().clear().apply();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    public static void clearCache(Context context) {

        // The work is posted to the UI thread because WebView and cookie calls must run there; any
        // exception is printed and swallowed, so callers get no sign of failure.
        ThreadUtils.runOnUiThread(() -> {
            try {
                // From API 21 CookieManager removes cookies directly, and null means no completion
                // callback; older versions need CookieSyncManager created first and synced
                // afterwards so the removal is persisted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookies(null);
                } else {
                    CookieSyncManager.createInstance(context);
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                }
                // A throwaway WebView is created only to call clearCache(true), which also clears
                // disk files, and is destroyed right after.
                WebView webView = new WebView(context);
                webView.clearCache(true);
                webView.destroy();
                // app_webview sits beside the cache directory in the app data directory; the
                // current time as cutoff makes every entry modified before now eligible for
                // deletion.
                File file = new File(context.getCacheDir().getParent() + "/app_webview");
                clearCacheFolder(file, System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Walks dir depth-first, emptying each subdirectory before trying to delete it, and deletes
     * entries whose lastModified is older than curTime. It returns how many deletes succeeded,
     * subfolders included; a directory that still has children fails to delete and is not counted.
     * Example: a subfolder holding two old files gives 2 from the recursion plus 1 for the
     * subfolder itself, 3 in all.
     */
    private static int clearCacheFolder(File dir, long curTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                File[] children = dir.listFiles();
                for (File child : children) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    public static void clearData(Context context) {
        // clearCache only posts its work, so the deletions below may finish before cookies and the
        // WebView cache are cleared.
        clearCache(context);
        clearAllCache(context);
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory. It stops and
     * returns false at the first child that cannot be deleted, leaving the rest in place. A plain
     * file is deleted directly, and null gives false.
     */
    private static boolean deleteDir(final File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    public static void exitApp() {
        // Ends the process at once; no activity lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static int getInt(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("DorrezoInfo", Context.MODE_PRIVATE);
        // Returns 0 when the key is absent.
        return sharedPrefs.getInt(key, 0);
    }

    public static String getString(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("DorrezoInfo", Context.MODE_PRIVATE);
        // A missing key gives an empty string, not null.
        return sharedPrefs.getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("DorrezoInfo", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but later reads of the same preferences see the new
        // value at once.
        sharedPrefs.edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("DorrezoInfo", Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(key, value).apply();
    }

    public static void showToast(Context context, String msg) {
        // Posted to the UI thread so callers on any thread can use it.
        ThreadUtils.runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());
    }

}
