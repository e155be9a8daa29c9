/*
 * Event naming the Manageable task that fired it, with a type code: the task wrappers send 0
 * before managedRun and 1 after it.
 */
package com.miroria.api.utils.threads;

import com.miroria.api.utils.threads.types.Manageable;

import java.util.EventObject;

public class AtEvent extends EventObject
{
	private int type;
	private Manageable<?> source;
	
	public AtEvent(Manageable<?> source, int typeEvent)
	{
		super(source);
		this.type = typeEvent;
		this.source = source;
	}
	
	public int getType() {return type;};
	public Manageable<?> getSource() {return source;};
}
