/*
 * Holds three built-in thread managers plus any manager created through it, and handles them as
 * one group. Managers made by the createNewThreadsManager overloads go into a list, so they join
 * the thread count that waitUntilAllIdle polls and are torn down by destroyAll or
 * destroyThreadsManager. The built-in ones are counted and destroyed as well, but are never put in
 * that list.
 */
package com.miroria.api.utils.threads;

import com.miroria.api.utils.ErrorReport;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class TMContainer
{
	private static final String[] encodedStrings;

	// Names of the built-in managers, stored XOR-encoded
	static
	{
		encodedStrings = new String[] {decode(""), decode(""), decode("")};
	}

	// Decodes a string with a rotating five-value XOR key
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			// The key cycles with the position, so the character at index 6 gets the same key as
			// index 1, because 6 % 5 == 1.
			int key;
			switch (i % 5)
			{
			case 0:
				key = 96;
				break;
			case 1:
				key = 106;
				break;
			case 2:
				key = 34;
				break;
			case 3:
				key = 8;
				break;
			default:
				key = 116;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private List<ThreadsManager> managers = new LinkedList();
	public final ThreadsManager swingWorkers = new ThreadsManager(encodedStrings[2]);
	public final ThreadsManager daemonsManager;
	public final ThreadsManager defaultManager = new ThreadsManager(encodedStrings[0]);

	public TMContainer()
	{
		// Field initializers run before this body, so swingWorkers and defaultManager already
		// exist when daemonsManager is set.
		this.daemonsManager = new ThreadsManager(encodedStrings[1]);
	}
	
	public void destroyAll()
		throws ThreadsManagerExecutable.UnableToStopException
	{
		// A destroy that throws stops here at once, so the list is not cleared and the built-in
		// managers are not destroyed.
		for (ThreadsManager tm : this.managers)
		{
			tm.destroy();
		}
		this.managers.clear();
		this.swingWorkers.destroy();
		this.defaultManager.destroy();
		this.daemonsManager.destroy();
	}
	
	public ThreadsManager createNewThreadsManager(String name)
	{
		ThreadsManager tm = new ThreadsManager(name);
		this.managers.add(tm);
		return tm;
	}
	
	public ThreadsManagerScheduledExec createNewThreadsManager(String name, ScheduledExecutorService ses)
	{
		ThreadsManagerScheduledExec tm = new ThreadsManagerScheduledExec(name, ses);
		this.managers.add(tm);
		return tm;
	}
	
	public ThreadsManagerExecutable createNewThreadsManager(String name, ExecutorService es)
	{
		ThreadsManagerExecutable tm = new ThreadsManagerExecutable(name, es);
		this.managers.add(tm);
		return tm;
	}
	
	/**
	 * Polls every 50 ms until no manager reports a running thread or aTimeout ms have passed. For
	 * example, aTimeout 200 allows about four polls, while zero or less skips the loop so that
	 * only the final check decides.
	 */
	public boolean waitUntilAllIdle(int aTimeout)
	{
		long endTime = System.currentTimeMillis() + aTimeout;
		int totalT = getNumberTotalThreads();
		if (totalT <= 0) {
			return true;
		}
		while (System.currentTimeMillis() < endTime)
		{
			totalT = getNumberTotalThreads();
			if (totalT <= 0) {
				break;
			}
			try
			{
				Thread.sleep(50L);
			}
			catch (InterruptedException e)
			{
				ErrorReport.process(e);
			}
		}
		totalT = getNumberTotalThreads();
		return totalT <= 0;
	}
	
	public boolean destroyThreadsManager(ThreadsManager tm)
		throws ThreadsManagerExecutable.UnableToStopException
	{
		// Only managers registered through this container are destroyed here; a built-in one is
		// left alone and false is returned.
		boolean contains = this.managers.contains(tm);
		if (contains)
		{
			tm.destroy();
			return this.managers.remove(tm);
		}
		return false;
	}
	
	public List<ThreadsManager> getList()
	{
		// Callers get the live list, not a copy.
		return this.managers;
	}
	
	public int getNumberOfManagers()
	{
		return this.managers.size();
	}
	
	public int getNumberTotalThreads()
	{
		int totalThreads = this.swingWorkers.getNumberThreadsRunning() + this.daemonsManager.getNumberThreadsRunning()
				+ this.defaultManager.getNumberThreadsRunning();
		for (ThreadsManager tm : this.managers)
		{
			totalThreads += tm.getNumberThreadsRunning();
		}
		return totalThreads;
	}
}
