package com.dorrezo.space.code;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.log.DevLog;

import java.io.IOException;

import org.json.JSONObject;

public class ShareHelper {

    public static void share(String mimeType, Uri uri, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextUtils.getApplication().startActivity(intent);
    }

    public static void handleShareParams(JSONObject cmdParam) throws IOException {
        JSONObject param = cmdParam.optJSONObject("param");
        String subject = param.optString("subject");
        String mimeType = param.optString("mt");
        String type = param.optString("type");
        String url = param.optString("url");
        String body = param.optString("text");
        String name = param.optString("name");

        //get file uri
        Uri uri = null;
        if (!TextUtils.isEmpty(type)) {
            if ("base64".equalsIgnoreCase(type)) {
                param.remove("url");
                Bitmap bitmap = BitmapDecoder.decodeBase64(url);
                if (bitmap == null) {
                    DevLog.logE("ʻʼʾˈ base64 decode bitmap failed: " + name);
                    return;
                }
                uri = MediaSaver.saveBitmap(bitmap, name);
            } else {
                uri = MediaSaver.downloadFile(name, url);
            }
            if (uri == null) {
                return;
            }
        }
        share(mimeType, uri, subject, body);
    }
}
