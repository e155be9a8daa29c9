/*
 * Checked base type for the diary exceptions, so callers can catch a single type; it also holds a
 * public static validationDisabled flag that starts false.
 */
package com.miroria.api.framework.diary;

public class DiaryException extends Exception
{

    public static boolean validationDisabled = false;

    public DiaryException(String message)
    {
        super(message);
    }

    public DiaryException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

    public DiaryException(Throwable throwable)
    {
        super(throwable);
    }
}
