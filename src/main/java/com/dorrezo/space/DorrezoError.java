package com.dorrezo.space;

/**
 * An SDK error: a numeric code and a message.
 */
public class DorrezoError {

    private final int code;
    private final String msg;

    /**
     * Code and message are only exposed through toString.
     */
    public DorrezoError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "DorrezoError{code=" + code + ", msg='" + msg + "'}";
    }
}
