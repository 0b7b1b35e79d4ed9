package com.dorrezo.space.code;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.DeviceUtils;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.IOUtils;
import com.dorrezo.space.common.util.ThreadUtils;
import com.dorrezo.space.common.util.http.BaseRequest;
import com.dorrezo.space.common.util.http.HttpResponse;
import com.dorrezo.space.common.util.log.DevLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaSaver {

    public interface Callback {
        void onComplete(JSONObject json);
    }

    public static void downloadFilesAsync(JSONArray files, Callback callback) {
        ExecutorUtils.execute(() -> {
            downloadFiles(files, callback);
        });
    }

    public static void downloadFiles(JSONArray files, Callback callback) {
        try {
            JSONArray downloadedFiles = new JSONArray();
            JSONArray errorFiles = new JSONArray();
            int length = files.length();
            for (int i = 0; i < length; i++) {
                JSONObject downloadedFile = null;
                String url = null;
                try {
                    downloadedFile = files.optJSONObject(i);
                    String name = downloadedFile.optString("name");
                    long size = downloadedFile.optLong("size");
                    if (size > 0 && DeviceUtils.getSdAvailableSize() < size) {
                        DevLog.logE("ʻʾ download file error, no enough space, name: " + name);
                        recordError(downloadedFile, 1, errorFiles);
                        continue;
                    }
                    String type = downloadedFile.optString("type");
                    url = downloadedFile.optString("url");
                    Uri uri;
                    boolean base64 = "base64".equalsIgnoreCase(type);
                    if (base64) {
                        downloadedFile.remove("url");
                        Bitmap bitmap = BitmapDecoder.decodeBase64(url);
                        if (bitmap == null) {
                            DevLog.logE("ʻʾ base64 decode bitmap failed: " + name);
                            recordError(downloadedFile, 2, errorFiles);
                            continue;
                        }
                        uri = saveBitmap(bitmap, name);
                    } else {
                        uri = downloadFile(name, url);
                    }
                    if (uri != null) {
                        // saved, keep the entry in the result
                        downloadedFiles.put(downloadedFile);
                    } else {
                        recordError(downloadedFile, 3, errorFiles);
                    }

                } catch (Exception e) {
                    DevLog.logE("ʻʾ download file error, url: " + url + ", error: " + e.getMessage());
                    recordError(downloadedFile, 3, errorFiles);
                }
            }

            if (callback != null) {
                JSONObject json = new JSONObject();
                if (errorFiles.length() > 0) {
                    json.put("failed", errorFiles);
                }
                if (downloadedFiles.length() > 0) {
                    json.put("saved", downloadedFiles);
                }
                callback.onComplete(json);
            }
        } catch (Exception e) {
            DevLog.logE("ʻʾ" + " download file error: " + e.getMessage());
            if (callback != null) {
                callback.onComplete(null);
            }
        }
    }

    public static void recordError(JSONObject downloadedFile, int error, JSONArray errorFiles) throws JSONException {
        if (downloadedFile != null) {
            downloadedFile.put("err", error);
            errorFiles.put(downloadedFile);
        }
    }

    public static Uri downloadFile(String name, String url) throws IOException {
        File file = null;
        try {
            String fileName = buildFileName(url, name);
            file = new File(DorrezoConfiguration.getFilePath(), fileName);
            ensureInside(new File(DorrezoConfiguration.getFilePath(), "."), file);
            HttpResponse response = BaseRequest.download(url, file, null);
            if (response == null) {
                return null;
            }
            Map<String, String> headers = response.getHeaders();
            if (headers == null) {
                return null;
            }
            String mimeType = headers.get("Content-Type");
            try {
                mimeType = mimeType.split("/")[0].toLowerCase();
            } catch (Exception ignore) {
                mimeType = mimeType == null ? "" : mimeType;
            }
            return saveFile(mimeType, file, fileName);
        } finally {
            if (file != null) {
                try {
                    file.delete();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static String buildFileName(String url, String name) {
        String fileName;
        if (TextUtils.isEmpty(name)) {
            String[] split = url.split("/");
            String lastSegment = split[split.length - 1];
            if (lastSegment.contains(".")) {
                if (lastSegment.length() > 40) {
                    lastSegment = lastSegment.substring(lastSegment.length() - 40);
                }
                fileName = System.currentTimeMillis() + lastSegment;
            } else {
                fileName = System.currentTimeMillis() + ".jpg";
            }
        } else {
            fileName = System.currentTimeMillis() + name;
        }
        return fileName;
    }


    public static Uri saveBitmap(Bitmap bitmap, String fileName) throws IOException {
        String dstFileName;
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + ".jpg";
            dstFileName = fileName;
        } else {
            dstFileName = System.currentTimeMillis() + fileName;
        }
        File file = new File(DorrezoConfiguration.getFilePath(), fileName);
        ensureInside(new File(DorrezoConfiguration.getFilePath(), "."), file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return saveFile("image", file, dstFileName);
        } finally {
            IOUtils.close(fos);
        }
    }

    public static Uri saveFile(String type, File file, String fileName) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String saveDir = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + "/" + "Dorrezo";
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File dstFile = new File(dir, fileName);
            ensureInside(dir, dstFile);
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(file);
                outputStream = new FileOutputStream(dstFile);
                byte[] bytes = new byte[1024];
                int count;
                while ((count = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, count);
                }
            } finally {
                IOUtils.close(inputStream);
                IOUtils.close(outputStream);
            }
            Uri uri = null;
            if (dstFile.exists()) {
                uri = Uri.fromFile(dstFile);
                if ("image".equalsIgnoreCase(type) || "video".equalsIgnoreCase(type)) {
                    scanMedia(uri);
                }
            }
            return uri;

        } else {
            Application application;
            ContentResolver resolver;
            ContentValues values;
            Uri uri = null;
            switch (type) {
                case "video":
                    application = ContextUtils.getApplication();
                    values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + "Dorrezo");
                    resolver = application.getContentResolver();
                    uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    break;
                case "image":
                    application = ContextUtils.getApplication();
                    values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "Dorrezo");
                    resolver = application.getContentResolver();
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    break;
                default:
                    application = ContextUtils.getApplication();
                    values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + "Dorrezo");
                    resolver = application.getContentResolver();
                    uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    break;
            }

            FileInputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                if (uri != null) {
                    scanMedia(uri);
                    // copy the file into the new media store entry
                    outputStream = ContextUtils.getApplication().getContentResolver().openOutputStream(uri);
                    inputStream = new FileInputStream(file);
                    if (outputStream != null) {
                        IOUtils.copy(inputStream, outputStream);
                    }
                }
                return uri;
            } finally {
                IOUtils.close(inputStream);
                IOUtils.close(outputStream);
            }
        }
    }


    private static void ensureInside(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!filePath.startsWith(prefix)) {
            throw new IOException("file name outside target folder: " + file.getName());
        }
    }

    public static void scanMedia(final Uri uri) {
        if (uri != null) {
            ThreadUtils.runOnUiThread(() -> {
                try {
                    ContextUtils.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } catch (Exception ignore) {
                }
            });
        }
    }

}
