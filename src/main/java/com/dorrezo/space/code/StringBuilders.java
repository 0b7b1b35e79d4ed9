/*
 * Returns a new StringBuilder with the two strings appended in order; a null argument appends the
 * text "null".
 */
package com.dorrezo.space.code;

public final class StringBuilders {

    public static StringBuilder concat(String arg1, String arg2) {
        StringBuilder sb = new StringBuilder();
        sb.append(arg1).append(arg2);
        return sb;
    }
}
