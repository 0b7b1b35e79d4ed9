package com.dorrezo.space.web;

import com.dorrezo.space.code.JsActionHandlers;
import com.dorrezo.space.code.PlacementWebController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Js methods a page can call through executeM, by name. The actions every page has are
 * JsActionHandlers; a method added under one of their names replaces it for placement pages only.
 */
public class JsMethods {

    /**
     * ConcurrentHashMap so handlers can be added and looked up from different threads; a null name
     * or handler throws.
     */
    private static final Map<String, JsMethodHandler> sAllPages = new ConcurrentHashMap<>();
    private static final Map<String, JsMethodHandler> sHandlers = new ConcurrentHashMap<>();

    static {
        sAllPages.put("loaded", JsActionHandlers::markLoaded);
        sAllPages.put("dataLoaded", JsActionHandlers::dataLoaded);
        sAllPages.put("setCloseVisible", JsActionHandlers::setCloseVisible);
        sAllPages.put("close", JsActionHandlers::close);
        sAllPages.put("openBrowser", JsActionHandlers::openBrowser);
        sAllPages.put("openWebView", JsActionHandlers::openWebView);
        sAllPages.put("openApp", JsActionHandlers::openApp);
    }

    public static void addJsMethodHandler(String name, JsMethodHandler handler) {
        // Adding the same name again replaces the earlier handler.
        sHandlers.put(name, handler);
    }

    public static JsMethodHandler getJsMethodHandler(String name) {
        JsMethodHandler added = sHandlers.get(name);
        JsMethodHandler allPages = sAllPages.get(name);
        if (added == null || allPages == null) {
            // When only one map has the name, that handler serves every page; when neither has it,
            // the result is null.
            return added != null ? added : allPages;
        }
        // The choice is made on each call from the controller's type, so one name can act
        // differently on placement pages.
        return (controller, info, cb) -> (controller instanceof PlacementWebController ? added : allPages).handle(controller, info, cb);
    }
}
