/*
 * Receives startup progress as text-only updates or text with a step maximum.
 */
package com.miroria.api.controls;

public abstract interface StatusDialog
{
    public abstract void setStatusText(String s);

    public abstract void setStatusText(String s, int i);
}
