package com.miroria.api.framework.events;

import java.util.EventObject;

/**
 * 
 * Base class for all events to be dpatched by the Miroria Framework
 *
 */
public abstract class MiroriaEventObject extends EventObject {
	private static final long serialVersionUID = 2176876828159965242L;

	/**
	 * COnstructor
	 * @param obj The Object that generated this Event
	 */
	public MiroriaEventObject(Object obj) {
		super(obj);
	}


	/**
	 * Method that returns this event's Type
	 * 
	 * @return Event Type
	 */
	public abstract MiroriaEventType getType();

}
