/*
 * One static string slot shared process-wide, null until assigned.
 */
package com.dorrezo.space.code;

public class CachedStringHolder {
    public static String value;
}
