package com.dorrezo.space.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.dorrezo.example.Host;
import com.dorrezo.space.TestHosts;
import com.dorrezo.space.Usage;
import com.dorrezo.space.unity.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void pageChecksRequestsAndOpensPermissions() throws Exception {
        Host host = TestHosts.initialized();
        // Opening the offer wall puts the 1002 page on top, and the runtime request below is made
        // from that activity.
        Bridge.openOfferWall("1002");
        host.settle();
        // Only CAMERA and usage access come back as missing, so VIBRATE counts as held without any
        // grant.
        String asked = "[\"" + Manifest.permission.VIBRATE + "\",\"" + Manifest.permission.CAMERA + "\",\"" + Manifest.permission.PACKAGE_USAGE_STATS + "\"]";

        assertEquals("cb({\"code\":0,\"data\":[\"android.permission.CAMERA\",\"android.permission.PACKAGE_USAGE_STATS\"]})",
                TestHosts.call(host, "1002", "checkPermissions", asked));
        // Usage access is not a runtime permission, so grantPermissions cannot give it; Usage sets
        // it instead.
        Usage.grantAccess(host.app);
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("cb({\"code\":0,\"data\":[]})", TestHosts.call(host, "1002", "checkPermissions", asked));

        // A runtime permission is requested from the page's activity; usage access opens its settings.
        assertEquals("cb({\"code\":0})", TestHosts.call(host, "1002", "grantPermission", "\"" + Manifest.permission.RECORD_AUDIO + "\""));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(host.top()).getLastRequestedPermission().requestedPermissions[0]);
        // Usage access cannot be requested at runtime, so this opens its settings screen for the
        // app's package.
        TestHosts.call(host, "1002", "grantPermission", "\"" + Manifest.permission.PACKAGE_USAGE_STATS + "\"");
        Intent usage = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        assertEquals("package:com.selnenex.zdjy", usage.getDataString());
        // A null permission fails.
        assertEquals("cb({\"code\":-1})", TestHosts.call(host, "1002", "grantPermission", null));

        // Takes no argument and opens the app's details screen in settings.
        assertEquals("cb({\"code\":0})", TestHosts.call(host, "1002", "openPermissionSettings", null));
        Intent settings = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.selnenex.zdjy", settings.getDataString());
    }
}
