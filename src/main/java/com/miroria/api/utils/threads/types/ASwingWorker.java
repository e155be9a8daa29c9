/*
 * SwingWorker whose background work is managedRun, with start and end events sent to its
 * ThreadsManager before and after it.
 */
package com.miroria.api.utils.threads.types;

import com.miroria.api.utils.threads.AtEvent;
import com.miroria.api.utils.threads.AtListener;
import com.miroria.api.utils.threads.ThreadsManager;

import javax.swing.SwingWorker;

public abstract class ASwingWorker<T, V>
	extends SwingWorker<T, V>
	implements Manageable<T>
{
	public static boolean enabled;
	AtListener listener = null;
	
	public ASwingWorker(ThreadsManager tm)
	{
		this.listener = tm;
	}
	
	protected T doInBackground()
		throws Exception
	{
		T ret = null;
		// The events fire on the worker thread. If managedRun throws, the end event is skipped and
		// get reports the failure.
		fireARunnableEvent(new AtEvent(this, 0));
		ret = managedRun();
		fireARunnableEvent(new AtEvent(this, 1));
		return ret;
	}
	
	protected void fireARunnableEvent(AtEvent ev)
	{
		this.listener.eventPerformed(ev);
	}
}
