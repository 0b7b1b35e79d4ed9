package com.dorrezo.space;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.view.View;
import android.view.ViewGroup;

import com.dorrezo.example.Host;
import com.dorrezo.space.unity.Bridge;

/**
 * Test helpers over the example's host.
 */
public final class TestHosts {

    private TestHosts() {
    }

    /** A host with Unity's activity and the SDK initialised against the stand-in server. */
    public static Host initialized() throws Exception {
        Host host = new Host(AdServer.DEFAULT_DATA, false);
        host.startUnityActivity();
        Bridge.initSDK(Host.SDK_KEY);
        host.settle();
        return host;
    }

    /** Calls the page's method m with the param JSON (or none) and returns the answer sent back. */
    public static String call(Host host, String pageId, String m, String param) throws Exception {
        // Builds {"data":{"m":...,"param":...},"cb":"cb"}. param is inserted raw, so it must
        // already be JSON text.
        host.callPage(pageId, "{\"data\":{\"m\":\"" + m + "\"" + (param == null ? "" : ",\"param\":" + param) + "},\"cb\":\"cb\"}");
        host.settle();
        // The answer is whatever JavaScript the page's WebView evaluated last, so any later
        // evaluation replaces it.
        return lastJs(host, pageId);
    }

    /** The first view of that type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String lastJs(Host host, String pageId) {
        return shadowOf(host.page(pageId).getWebView()).getLastEvaluatedJavascript();
    }
}
