package com.miroria.api.framework.events;

import java.util.EventListener;

/**
 * 
 * Base interface for all events to be dispatched by the Miroria Framework
 *
 */
public interface MiroriaEventListener extends EventListener {

	/**
	 * Method that reacts to an event (user implemented)
	 * 
	 * @param ev The Event Object received
	 */
	public void eventDispatched(MiroriaEventObject ev);

}
