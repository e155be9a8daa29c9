/*
 * Thrown when moving a diary entry fails, either because the new slot overlaps another booking or
 * because the store refused.
 */
package com.miroria.api.framework.diary;

public class DiaryMoveException extends DiaryException {
    public DiaryMoveException(String message) {
        super(message);
    }

    public DiaryMoveException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DiaryMoveException(Throwable throwable) {
        super(throwable);
    }
}
