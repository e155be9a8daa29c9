/*
 * Receiver of task start and end events; the task wrappers store their ThreadsManager here.
 */
package com.miroria.api.utils.threads;

import java.util.EventListener;

public interface AtListener extends EventListener
{
	public void eventPerformed(AtEvent ev);
}
