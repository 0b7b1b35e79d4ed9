/*
 * A plain mutable holder that parseResponse fills with the status code, one-value-per-key headers,
 * and either the body bytes on a 200 or an error text in msg.
 */
package com.dorrezo.space.common.util.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

    /**
     * 响应内容
     */
    private byte[] response;

    /**
     * 响应码
     */
    private int code;

    private String msg;

    /**
     * 响应头
     */
    private Map<String, String> headers;

    private InputStream inputStream;

    public void setCode(int code) {
        this.code = code;
    }

    public void setHeader(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }


    public int getCode() {
        return code;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }


    public String getMsg() {
        return msg;
    }



    public byte[] getResponse() {
        return response;
    }

    /**
     * Both decoders use the default charset and throw NullPointerException while response is null,
     * as it is after any non-200 reply, so check isSuccess first.
     */
    public JSONObject getJSONObjectResponse() throws JSONException {
        return new JSONObject(new String(response));
    }

    public String getStringResponse() {
        return new String(response);
    }

    /**
     * Only exactly 200 counts; 201, 204 or a redirect reports false.
     */
    public boolean isSuccess() {
        return code == HttpURLConnection.HTTP_OK;
    }



    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
