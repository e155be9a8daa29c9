/*
 * Callable that reports start and end to its ThreadsManager around managedRun, and returns what
 * managedRun returns.
 */
package com.miroria.api.utils.threads.types;

import com.miroria.api.utils.threads.AtEvent;
import com.miroria.api.utils.threads.AtListener;
import com.miroria.api.utils.threads.ThreadsManager;

import java.util.concurrent.Callable;

public abstract class ACallable<T>
	implements Callable<T>, Manageable<T>
{
	AtListener listener = null;
	
	public ACallable(ThreadsManager tm)
	{
		this.listener = tm;
	}
	
	public T call()
	{
		// If managedRun throws, the type 1 end event is never sent.
		fireARunnableEvent(new AtEvent(this, 0));
		Object retObj = managedRun();
		fireARunnableEvent(new AtEvent(this, 1));
		return (T) retObj;
	}
	
	protected void fireARunnableEvent(AtEvent ev)
	{
		this.listener.eventPerformed(ev);
	}
}
