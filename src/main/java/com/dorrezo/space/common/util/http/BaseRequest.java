/*
 * Static HTTP helpers over HttpURLConnection, plus a builder for the shared device and app fields.
 * get, post and download each open a connection through openConWithProxy, add caller headers via
 * setHeaders, and wrap the outcome in an HttpResponse through parseResponse. get and post read the
 * body into memory. download streams a 200 body into a file. Each of them closes its connection in
 * a finally block, so a returned response holds copied bytes, not a live stream.
 */
package com.dorrezo.space.common.util.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.FileUtils;
import android.text.TextUtils;

import com.dorrezo.space.common.DeviceIdsManager;
import com.dorrezo.space.common.util.AppUtils;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.ConvertUtils;
import com.dorrezo.space.common.util.DeviceUtils;
import com.dorrezo.space.common.util.IOUtils;
import com.dorrezo.space.common.util.NetworkUtils;
import com.dorrezo.space.common.util.ScreenUtils;
import com.dorrezo.space.common.util.log.DevLog;
import com.dorrezo.space.common.util.log.LogSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
    private static final String TAG = "BaseRequest";

    private BaseRequest() {
    }

    /**
     * Builds a new JSONObject on each call and lets exceptions from the helpers propagate. oaid,
     * lang and gcy are added only when non-empty, so receivers must treat them as optional.
     */
    public static JSONObject baseRequestFields() throws PackageManager.NameNotFoundException, JSONException {
        Context mContext = ContextUtils.getApplication();

        JSONObject json = new JSONObject();

        // Install and open times are integer-divided by 1000, while ts below stays in raw
        // milliseconds, so units differ between keys.
        json.put("fit", AppUtils.getFirstInstallTime() / 1000L);
        json.put("flt", AppUtils.getFirstOpenTime() / 1000L);
        // The raw offset in milliseconds divided by 60000 gives whole minutes: UTC+8 is 28,800,000
        // ms, giving 480. Daylight saving is not part of a raw offset.
        json.put("zo", TimeZone.getDefault().getRawOffset() / (60 * 1000));
        json.put("tz", TimeZone.getDefault().getID());
        json.put("session", DeviceUtils.getSessionId());
        json.put("uid", DeviceUtils.getUUID());
        String oaid = DeviceIdsManager.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            json.put("oaid", oaid);
        }

        String lang = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            json.put("lang", lang);
        }
        json.put("bundle", mContext.getPackageName());
        json.put("make", Build.MANUFACTURER);
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("os", DeviceUtils.isHarmonyOS() ? 2 : 1);
        json.put("sdk", 1);
        json.put("osv", Build.VERSION.SDK_INT);
        json.put("appv", AppUtils.getAppVersionName());
        json.put("sdkv", "3.0.4");
        json.put("width", ScreenUtils.getPhoneWidth(mContext));
        json.put("height", ScreenUtils.getPhoneHeight(mContext));
        json.put("ts", System.currentTimeMillis());

        json.put("contype", NetworkUtils.getConnectType());
        json.put("carrier", NetworkUtils.getNetworkOperator());
        json.put("mccmnc", NetworkUtils.getMCCMNC());
        String gcy = NetworkUtils.getNetworkCountryIso();
        if (!TextUtils.isEmpty(gcy)) {
            json.put("gcy", gcy);
        }

        return json;
    }

    /**
     * Returns null for an empty url, a null file, a non-200 status or any exception, which is
     * logged rather than thrown. On success only the code and headers are kept.
     */
    public static HttpResponse download(String url, File file, Map<String, String> headers) {
        if (TextUtils.isEmpty(url) || file == null) {
            return null;
        }
        InputStream ins = null;
        FileOutputStream fos = null;
        HttpURLConnection con = null;
        try {
            con = openConWithProxy(url);
            con.setInstanceFollowRedirects(true);
            setHeaders(con, headers);
            con.setRequestMethod("GET");
            // The target file is opened, and so overwritten, only after a 200, so other codes
            // leave it untouched.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ins = con.getInputStream();
                fos = new FileOutputStream(file);
                // android.os.FileUtils.copy is only used above Android 10
                if (Build.VERSION.SDK_INT > 29) {
                    FileUtils.copy(ins, fos);
                } else {
                    IOUtils.copy(ins, fos);
                }
                // Closing here completes the file before the response is returned. The finally
                // block closes again and covers the failure paths.
                ins.close();
                fos.close();
                return parseResponse(con, false);
            }
        } catch (Exception e) {
            DevLog.logW(TAG + " download file url " + url + ", error :", e);
        } finally {
            IOUtils.close(ins);
            IOUtils.close(fos);
            IOUtils.close(con);
        }
        return null;
    }

    public static HttpResponse get(String url, Map<String, String> headers) throws IOException {
        return get(url, headers, true);
    }

    /**
     * With redirect false, a 3xx is returned as is, with its headers and its body text in msg.
     */
    public static HttpResponse get(String url, Map<String, String> headers, boolean redirect) throws IOException {
        HttpURLConnection con = null;
        try {
            con = openConWithProxy(url);
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(redirect);
            setHeaders(con, headers);
            return parseResponse(con, true);
        } finally {
            IOUtils.close(con);
        }
    }

    /**
     * When getInputStream throws, as HttpURLConnection does for error statuses, the error stream
     * is read instead, so error bodies still reach the caller.
     */
    public static byte[] getResponseByte(HttpURLConnection con) throws IOException {
        int len = con.getContentLength();

        InputStream ins;
        try {
            ins = con.getInputStream();
        } catch (IOException e) {
            ins = con.getErrorStream();
        }
        // Content-Length only sizes the initial buffer; -1 (unknown) starts at 10 KB and the
        // buffer grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(len == -1 ? 1024 * 10 : len);

        IOUtils.copy(ins, bos);

        bos.close();

        return bos.toByteArray();
    }

    /**
     * Every connection gets a 10 s connect timeout and a 30 s read timeout.
     */
    public static HttpURLConnection openConWithProxy(String url) throws IOException {
        URL u = new URL(url);
        HttpURLConnection con;
        // the system proxy is only honoured while dev debugging is on
        if (LogSettings.isDevDebugEnabled()) {
            con = (HttpURLConnection) u.openConnection();
        } else {
            con = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
        }
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        return con;
    }

    /**
     * 解析返回内容
     */
    private static HttpResponse parseResponse(HttpURLConnection con, boolean showError) throws IOException {
        HttpResponse response = new HttpResponse();
        int code = con.getResponseCode();
        response.setCode(code);
        response.setHeader(ConvertUtils.convertHeaderToMap(con.getHeaderFields()));
        if (showError) {
            if (code == HttpURLConnection.HTTP_OK) {
                response.setResponse(BaseRequest.getResponseByte(con));
            } else {
                response.setMsg(new String(BaseRequest.getResponseByte(con)));
            }
        }
        return response;
    }

    /**
     * Redirects are not followed, so a 3xx comes back as a non-success response.
     */
    public static HttpResponse post(String url, Map<String, String> headers, byte[] data) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is empty");
        }
        HttpURLConnection con = null;
        try {
            con = openConWithProxy(url);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setInstanceFollowRedirects(false);
            setHeaders(con, headers);
            // setDoOutput must precede getOutputStream. A null or empty array sends no body.
            if (data != null && data.length > 0) {
                con.setDoOutput(true);
                OutputStream out = con.getOutputStream();
                out.write(data);
                out.flush();
                out.close();
            }
            return parseResponse(con, true);
        } finally {
            IOUtils.close(con);
        }
    }

    /**
     * addRequestProperty appends rather than replaces values. A null map adds nothing.
     */
    private static void setHeaders(HttpURLConnection con, Map<String, String> headers) {
        if (headers != null) {
            Set<Map.Entry<String, String>> entrySet = headers.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                con.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }


}
