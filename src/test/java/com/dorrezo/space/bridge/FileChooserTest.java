package com.dorrezo.space.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorrezo.example.Host;
import com.dorrezo.space.TestHosts;
import com.dorrezo.space.code.PlacementWebController;
import com.dorrezo.space.unity.Bridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

    @Test
    public void aPagesFileInputGetsThePickedFile() throws Exception {
        Host host = TestHosts.initialized();
        Bridge.openOfferWall("1002");
        host.settle();
        Activity activity = host.top();
        PlacementWebController page = host.page("1002");
        List<Uri[]> picked = new ArrayList<>();

        // picked::add is the callback that receives the picked Uris. The null params use the
        // client's defaults.
        page.chromeClient.onShowFileChooser(page.getWebView(), picked::add, null);
        host.settle();
        // The chooser is recorded by the host, not started, so the latest recorded intent is the
        // one to answer.
        Intent chooser = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // Feeding the result back through the activity must deliver the picked Uri to the callback
        // exactly once.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, picked.size());
        assertArrayEquals(new Uri[]{image}, picked.get(0));

        // Once the activity is gone, the chooser is not opened.
        page.chromeClient.activityRef.clear();
        // It still returns true, so the WebView treats the request as taken even though no chooser
        // opens.
        assertTrue(page.chromeClient.onShowFileChooser(page.getWebView(), picked::add, null));
    }
}
