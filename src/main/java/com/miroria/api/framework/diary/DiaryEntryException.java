/*
 * Thrown when adding a diary entry or deleting one fails; it can carry a message, a cause, or
 * both.
 */
package com.miroria.api.framework.diary;

public class DiaryEntryException extends DiaryException {

    public DiaryEntryException(String message) {
        super(message);
    }

    public DiaryEntryException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DiaryEntryException(Throwable throwable) {
        super(throwable);
    }
}
