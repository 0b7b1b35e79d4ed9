package com.dorrezo.space.code;

import com.dorrezo.space.DorrezoError;
import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.log.DevLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * The event names the init config asks to be logged, and the posting of those events to the
 * server's event log.
 */
public class ConfigStore {

    /**
     * Copy-on-write, so lookups from any thread need no lock while entries are added.
     */
    public static final Set<String> events = new CopyOnWriteArraySet<>();

    public static void recordEvent(String pid, String name) {
        recordEvent(pid, name, null);
    }

    public static void recordEvent(String pid, String name, DorrezoError error) {
        // Names not in the set are dropped before any JSON is built, so an empty set posts
        // nothing.
        if (!events.contains(name)) {
            return;
        }
        try {
            JSONObject event = new JSONObject().put("pid", pid).put("event", name);
            if (error != null) {
                event.put("error", error.toString());
            }
            postEvent(event);
        } catch (Exception e) {
            DevLog.logW("recordEvent error: " + e.getMessage());
        }
    }

    /**
     * The page's own event (pushEvent), posted whatever its name.
     */
    public static void pushEvent(String pid, JSONObject data) {
        try {
            // Copies data through its string form so adding pid leaves the caller's object
            // unchanged; a pid key already in data is overwritten. Null data fails here and is
            // only logged.
            postEvent(new JSONObject(data.toString()).put("pid", pid));
        } catch (Exception e) {
            DevLog.logW("pushEvent error: " + e.getMessage());
        }
    }

    private static void postEvent(JSONObject event) {
        // The post runs on the executor, so callers never wait on the network; failures there are
        // only logged.
        ExecutorUtils.execute(() -> {
            try {
                JSONObject body = ApiRequests.buildCommonParams();
                body.put("event", event);
                ApiRequests.post(DorrezoConfiguration.getLogUrl(), body);
            } catch (Exception e) {
                DevLog.logW("post event error: " + e.getMessage());
            }
        });
    }
}
