/*
 * Handles one bridge method, given the controller, the request's data object and the callback name
 * to answer through.
 */
package com.dorrezo.space.web;

import org.json.JSONObject;

public interface JsMethodHandler {
    void handle(BaseWebController controller, JSONObject info, String cb);
}
