/*
 * Mutable holder for one timestamp; WebViewPauseTracker stores elapsed-realtime milliseconds in
 * it.
 */
package com.dorrezo.space.code;

public class TimeRecord {
    public long timestamp;
}
