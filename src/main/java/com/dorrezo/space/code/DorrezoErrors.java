/*
 * Turns HTTP init results and show failures into DorrezoError values, or returns null when there
 * is nothing to report.
 */
package com.dorrezo.space.code;

import android.text.TextUtils;

import com.dorrezo.space.DorrezoError;
import com.dorrezo.space.common.util.http.HttpResponse;

import java.net.HttpURLConnection;

public class DorrezoErrors {
    /**
     * An empty body or a non-200 code yields error 103 with a message. A 200 with a body returns
     * null, which means success; e.g. code 500 with msg "x" gives "Init Failed: 500, x".
     */
    public static DorrezoError initError(HttpResponse httpResponse) {
        String msg = "";
        if (httpResponse == null || httpResponse.getResponse() == null || httpResponse.getResponse().length == 0) {
            msg = "Init Failed: response is empty";
        } else {
            int code = httpResponse.getCode();
            if (code != HttpURLConnection.HTTP_OK) {
                msg = "Init Failed: " + code + ", " + httpResponse.getMsg();
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            return new DorrezoError(103, msg);
        }
        return null;
    }

    /**
     * Maps media type 0, 1 and 2 to codes 301, 401 and 601; any other type returns null. For
     * example, "p1" with type 1 gives "OfferWall p1 show failed ".
     */
    public static DorrezoError showError(String placementId, int mediaType) {
        if (mediaType == 0) {
            return new DorrezoError(301, String.format("Interactive %1s show failed ", placementId));
        }
        if (mediaType == 1) {
            return new DorrezoError(401, String.format("OfferWall %1s show failed ", placementId));
        }
        if (mediaType == 2) {
            return new DorrezoError(601, String.format("GSpace %1s show failed ", placementId));
        }
        return null;
    }
}
