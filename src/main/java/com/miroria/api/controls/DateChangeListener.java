/*
 * Callback that DateField calls with its new date, or with null once parsing fails.
 */
package com.miroria.api.controls;

import java.util.Date;

public interface DateChangeListener
{

    public abstract void DateChanged(Date date);
}
