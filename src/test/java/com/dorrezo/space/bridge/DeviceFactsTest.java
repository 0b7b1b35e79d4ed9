package com.dorrezo.space.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dorrezo.example.Host;
import com.dorrezo.space.TestHosts;
import com.dorrezo.space.Usage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    /**
     * Answers have the form cb({...}). Cutting the three leading characters and the final one
     * leaves the JSON.
     */
    private static JSONObject data(String answer) throws Exception {
        return new JSONObject(answer.substring(3, answer.length() - 1)).getJSONObject("data");
    }

    @Test
    public void pageGetsTheDeviceAndAppFacts() throws Exception {
        Host host = TestHosts.initialized();

        JSONObject fields = data(TestHosts.call(host, "1002", "getBasicFields", null));
        assertEquals("com.selnenex.zdjy", fields.getString("bundle"));
        assertEquals("3.0.4", fields.getString("sdkv"));
        assertEquals("ok-demo-1", fields.getString("okid"));
        assertEquals(1, fields.getInt("organic"));

        JSONObject hostApp = data(TestHosts.call(host, "1002", "getHostApp", null));
        assertEquals("com.selnenex.zdjy", hostApp.getString("bundle"));
        // The icon arrives as Base64 image bytes. A decodable bitmap of positive width shows they
        // form a real image.
        byte[] icon = Base64.decode(hostApp.getString("icon"), Base64.DEFAULT);
        assertTrue(BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth() > 0);

        Usage.install(host.app, Usage.GAME);
        JSONObject apps = data(TestHosts.call(host, "1002", "getInstalledApp", "[\"" + Usage.GAME + "\",\"com.not.installed\"]"));
        // Each installed app's entry is URL-encoded JSON, so it is decoded before matching.
        assertTrue(android.net.Uri.decode(apps.getString(Usage.GAME)).contains("\"appId\":\"" + Usage.GAME + "\""));
        // Packages that are not installed are left out, not mapped to an empty value.
        assertFalse(apps.has("com.not.installed"));

        // Debug mode was never turned on, so isDebug answers false.
        assertEquals("cb({\"code\":0,\"data\":false})", TestHosts.call(host, "1002", "isDebug", null));
    }
}
