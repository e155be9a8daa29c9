/*
 * Extends Timestamp so a millisecond time renders through SDate.toString, using either the
 * instance's stored format or a format passed per call.
 */
package com.miroria.api.utils;

import java.sql.Timestamp;

/**
 * Custom time.
 *
 */
public class STime extends Timestamp {
    String format = defaultFormat;
    private static final String defaultFormat = "".intern();

    public STime(long time) {
        super(time);
    }

    @Override
    public String toString() {
        return SDate.toString(this, format);
    }

    public String toString(String format) {
        return SDate.toString(this, format);
    }
}
