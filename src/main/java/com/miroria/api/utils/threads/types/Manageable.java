/*
 * The work that ARunnable, ACallable and ASwingWorker run between their events.
 */
package com.miroria.api.utils.threads.types;

public abstract interface Manageable<T>
{
	public abstract T managedRun();
}
