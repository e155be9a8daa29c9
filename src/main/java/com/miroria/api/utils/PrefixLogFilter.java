/*
 * Accepts a log record only when it carries no throwable, its level is neither SEVERE nor WARNING,
 * and its message starts with messagePrefix. The throwable and WARNING checks apply only while
 * AGlobal.flowSwitch is false.
 */
package com.miroria.api.utils;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

final class PrefixLogFilter implements Filter {

    private static final String messagePrefix;

    static {
        char[] charArray = "".toCharArray();
        for (int i = 0, l = charArray.length; i < l; i++) {
            charArray[i] ^=
                (i % 5 == 0 ? 30
                    : i % 5 == 1 ? 92
                    : i % 5 == 2 ? 71
                    : i % 5 == 3 ? 114
                    : 98);
        }
        messagePrefix = new String(charArray).intern();
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        if (AGlobal.flowSwitch ? false : record.getThrown() != null) return false;
        if (record.getLevel() == Level.SEVERE) return false;
        if (AGlobal.flowSwitch ? false : record.getLevel() == Level.WARNING) return false;
        // getMessage gives the raw message before parameters are filled in, so the prefix must
        // match the unformatted text, and the message must not be null.
        boolean output = record.getMessage().startsWith(messagePrefix);
        return AGlobal.flowSwitch ? output : output;
    }
}
