/*
 * Wraps any exception thrown while the diary source loads appointment lists, so search callers
 * handle one checked type.
 */
package com.miroria.api.framework.diary;

public class DiarySearchException extends DiaryException {
    public DiarySearchException(String message) {
        super(message);
    }

    public DiarySearchException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DiarySearchException(Throwable throwable) {
        super(throwable);
    }
}
