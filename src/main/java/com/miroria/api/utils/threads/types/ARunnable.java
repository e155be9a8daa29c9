/*
 * Runnable that tells its ThreadsManager when managedRun starts and ends, using event types 0 and
 * 1.
 */
package com.miroria.api.utils.threads.types;

import com.miroria.api.utils.threads.AtEvent;
import com.miroria.api.utils.threads.AtListener;
import com.miroria.api.utils.threads.ThreadsManager;

public abstract class ARunnable
	implements Runnable, Manageable<Void>
{
	AtListener listener = null;
	
	public ARunnable(ThreadsManager tm)
	{
		this.listener = tm;
	}
	
	public void run()
	{
		// Both events fire on whichever thread calls run.
		fireARunnableEvent(new AtEvent(this, 0));
		managedRun();
		fireARunnableEvent(new AtEvent(this, 1));
	}
	
	protected void fireARunnableEvent(AtEvent ev)
	{
		this.listener.eventPerformed(ev);
	}
}
