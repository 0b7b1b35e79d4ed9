package com.dorrezo.space;

import com.dorrezo.space.web.BaseWebController;
import com.dorrezo.space.web.utils.WebUtils;

import org.json.JSONObject;

/**
 * Links a Js method added by the app to the page that called it last, so that the app's result
 * answers that call.
 */
public class DorrezoContext {

    private DorrezoConsumer consumer;
    private BaseWebController controller;
    private String callbackId;

    public void setConsumer(DorrezoConsumer consumer) {
        this.consumer = consumer;
    }

    /**
     * Answers only the latest call. Before any call it does nothing.
     */
    public void setSuccess(String result) {
        if (controller != null) {
            WebUtils.invokeSuccess(controller, callbackId, result);
        }
    }

    /**
     * Each call replaces the stored page and callback id. A consumer that is null still records
     * the call.
     */
    void execute(BaseWebController controller, JSONObject data, String callbackId) {
        this.controller = controller;
        this.callbackId = callbackId;
        if (consumer != null) {
            consumer.accept(controller.getWebView(), data);
        }
    }
}
