package com.dorrezo.space.web;

/**
 * Lets a web controller tell its host that page data is ready or that the page asked to close.
 */
public interface BaseJsCallback {

    void ready();

    void close();

}
