package com.dorrezo.space.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.dorrezo.example.Host;
import com.dorrezo.space.TestHosts;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesAndShareTest {

    @Test
    public void pageSavesFilesAndShares() throws Exception {
        Host host = TestHosts.initialized();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        // Five entries: a valid image, Base64 that is not a valid image, a download declaring a
        // Long.MAX_VALUE size, a named download, and one with no name. Three are saved: a.png,
        // page.html and the unnamed one.
        String files = "{\"files\":["
                + "{\"name\":\"a.png\",\"type\":\"base64\",\"url\":\"" + image + "\"},"
                + "{\"name\":\"b.png\",\"type\":\"base64\",\"url\":\"bm90IGFuIGltYWdl\"},"
                + "{\"name\":\"c.bin\",\"size\":" + Long.MAX_VALUE + ",\"url\":\"" + host.server.url() + "/page/1002\"},"
                + "{\"name\":\"page.html\",\"url\":\"" + host.server.url() + "/page/1002\"},"
                + "{\"url\":\"" + host.server.url() + "/page/1002\"}]}";
        String answer = TestHosts.call(host, "1002", "saveFiles", files);
        JSONObject data = new JSONObject(answer.substring(3, answer.length() - 1)).getJSONObject("data");
        assertEquals(3, data.getJSONArray("saved").length());
        assertEquals("a.png", data.getJSONArray("saved").getJSONObject(0).getString("name"));
        assertEquals("page.html", data.getJSONArray("saved").getJSONObject(1).getString("name"));
        // A failed entry echoes its input fields without url, adding err. The bad Base64 gives err
        // 2.
        assertEquals("{\"name\":\"b.png\",\"type\":\"base64\",\"err\":2}", data.getJSONArray("failed").get(0).toString());
        // The download declaring Long.MAX_VALUE bytes fails with err 1 instead of being fetched.
        assertEquals(1, data.getJSONArray("failed").getJSONObject(1).getInt("err"));

        assertEquals("cb({\"code\":0,\"data\":\"\"})", TestHosts.call(host, "1002", "share",
                "{\"text\":\"hello\",\"subject\":\"s\",\"mt\":\"image/png\",\"type\":\"base64\",\"name\":\"s.png\",\"url\":\"" + image + "\"}"));
        // The share intent is recorded by the host, so the latest recorded one is inspected.
        Intent share = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", share.getType());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(file);
        assertTrue(file.toString().startsWith("content://"));
    }
}
