package com.dorrezo.space.web;

import com.dorrezo.space.code.JsActionHandlers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Js methods a page can call through executeM, by name.
 */
public class JsMethods {

    private static final Map<String, JsMethodHandler> sHandlers = new ConcurrentHashMap<>();

    static {
        addJsMethodHandler("loaded", JsActionHandlers::markLoaded);
        addJsMethodHandler("dataLoaded", JsActionHandlers::dataLoaded);
        addJsMethodHandler("setCloseVisible", JsActionHandlers::setCloseVisible);
        addJsMethodHandler("close", JsActionHandlers::close);
        addJsMethodHandler("openBrowser", JsActionHandlers::openBrowser);
        addJsMethodHandler("openWebView", JsActionHandlers::openWebView);
        addJsMethodHandler("openApp", JsActionHandlers::openApp);
    }

    public static void addJsMethodHandler(String name, JsMethodHandler handler) {
        sHandlers.put(name, handler);
    }

    public static JsMethodHandler getJsMethodHandler(String name) {
        return sHandlers.get(name);
    }
}
