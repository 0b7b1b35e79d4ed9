/*
 * Tracks pause times per placement id in static concurrent maps. onPause stamps the record already
 * stored for the id with the current elapsed realtime and adds it once to that id's paused list;
 * reportPlayDuration removes both entries and logs the milliseconds since the stamp.
 */
package com.dorrezo.space.code;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dorrezo.space.common.util.log.DevLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebViewPauseTracker {
    public static final ConcurrentHashMap<String, TimeRecord> recordsByPid = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, CopyOnWriteArrayList<TimeRecord>> pausedListsByPid = new ConcurrentHashMap<>();

    public static void onPause(String pid) {
        DevLog.logD("˽ʿ" + " onPause pid: " + pid);
        if (TextUtils.isEmpty(pid)) {
            return;
        }

        TimeRecord record = recordsByPid.get(pid);
        // Ids with no stored record are ignored; nothing here adds entries to recordsByPid.
        if (record != null) {
            // elapsedRealtime keeps the later difference unaffected by wall-clock changes.
            long now = SystemClock.elapsedRealtime();
            record.timestamp = now;
            CopyOnWriteArrayList<TimeRecord> pausedList = pausedListsByPid.get(pid);
            if (pausedList == null) {
                pausedList = new CopyOnWriteArrayList<>();
                pausedListsByPid.put(pid, pausedList);
            }

            // Repeated pauses update the same record's timestamp but keep it listed once.
            if (!pausedList.contains(record)) {
                pausedList.add(record);
            }
        }
    }

    /**
     * Logs the time since the placement's record and clears its records.
     */
    public static void reportPlayDuration(String pid) {
        TimeRecord record = recordsByPid.remove(pid);
        pausedListsByPid.remove(pid);
        if (record != null) {
            // Example: a record stamped at 10000 ms and reported at 12500 ms logs 2500 ms.
            DevLog.logD("\u02bd\u02bf" + " play duration pid: " + pid + ", " + (SystemClock.elapsedRealtime() - record.timestamp) + " ms");
        }
    }
}
