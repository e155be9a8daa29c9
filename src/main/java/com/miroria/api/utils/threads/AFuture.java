/*
 * Pairs a Future with the ThreadsManager.Monitor created for its task, and forwards every Future
 * call to the wrapped one, so callers can cancel or wait and still reach the monitor.
 */
package com.miroria.api.utils.threads;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AFuture<T> implements Future<T>
{
	private final Future<T> future;
	private final ThreadsManager.Monitor monitor;
	
	public AFuture(Future<T> future, ThreadsManager.Monitor monitor)
	{
		this.future = future;
		this.monitor = monitor;
	}

	public ThreadsManager.Monitor getMonitor() {return monitor;};
	public boolean cancel(boolean mayInterruptIfRunning) {return future.cancel(mayInterruptIfRunning);};
	public boolean isCancelled() {return future.isCancelled();};
	public boolean isDone() {return future.isDone();};
	public T get() throws InterruptedException, ExecutionException {return future.get();};
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {return future.get(timeout, unit);};
	
	@Override
	public boolean equals(Object obj)
	{
		// Two wrappers are equal when their monitors are equal, whatever futures they hold; a bare
		// Future is equal only if it is the exact instance wrapped.
		if (obj instanceof AFuture) return ((AFuture<T>) obj).getMonitor().equals(this.monitor);
		if (obj instanceof Future) return this.future == obj;
		return false;
	}
}
