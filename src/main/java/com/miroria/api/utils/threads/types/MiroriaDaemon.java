/*
 * Abstract AThread subtype that only passes its ThreadsManager to the AThread constructor.
 */
package com.miroria.api.utils.threads.types;

import com.miroria.api.utils.threads.ThreadsManager;

public abstract class MiroriaDaemon
	extends AThread
{
	public MiroriaDaemon(ThreadsManager tm)
	{
		super(tm);
	}
}
