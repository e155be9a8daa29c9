/*
 * Thread manager backed by a ScheduledExecutorService, which runs managed tasks after a delay and
 * hands them back as AFutures.
 */
package com.miroria.api.utils.threads;

import com.miroria.api.utils.threads.types.ARunnable;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadsManagerScheduledExec
	extends ThreadsManagerExecutable
{
	protected ThreadsManagerScheduledExec(String asName, ScheduledExecutorService es)
	{
		super(asName, es);
	}
	/**
	 * The monitor is made before scheduling. Executors.callable gives a null result, hence
	 * AFuture<Void>.
	 */
	public AFuture<Void> schedule(ARunnable command, long delay, TimeUnit unit)
	{
		ThreadsManager.Monitor monitor = createMonitor(command);
		Callable callable = Executors.callable(command, null);
		Future future = ((ScheduledExecutorService)this.executorService).schedule(callable, delay, unit);
		return constructFuture(future, monitor);
	}
	/**
	 * Plain Runnables are wrapped first so that they also report start and end events.
	 */
	public AFuture<Void> schedule(Runnable command, long delay, TimeUnit unit)
	{
		ARunnable runnable = super.getNewARunnable(command);
		return schedule(runnable, delay, unit);
	}
}
