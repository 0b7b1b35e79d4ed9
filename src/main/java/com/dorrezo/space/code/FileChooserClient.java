package com.dorrezo.space.code;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorrezo.space.common.util.log.DevLog;

import java.lang.ref.WeakReference;

public class FileChooserClient extends WebChromeClient {
    public static final String logTag = "ʻʽʿˈ";

    public ValueCallback<Uri[]> filePathCallback;

    public WeakReference<Activity> activityRef;

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            DevLog.logE(logTag + " openImageChooserActivity failed: No Activity");
            filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
            return true;
        }
        Intent getImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getImageIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        Intent intent = Intent.createChooser(getImageIntent, null);
        activity.startActivityForResult(intent, 10000002);
        return true;
    }
}
