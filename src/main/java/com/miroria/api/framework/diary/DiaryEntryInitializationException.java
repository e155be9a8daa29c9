/*
 * Thrown while building a diary entry when the patient cannot be found or the supplied details
 * disagree with the stored patient.
 */
package com.miroria.api.framework.diary;

public class DiaryEntryInitializationException extends DiaryException {
    public DiaryEntryInitializationException(String message) {
        super(message);
    }

    public DiaryEntryInitializationException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DiaryEntryInitializationException(Throwable throwable) {
        super(throwable);
    }
}
