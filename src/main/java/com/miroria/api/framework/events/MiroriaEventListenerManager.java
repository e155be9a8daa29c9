package com.miroria.api.framework.events;

import com.miroria.api.utils.MultiMap;

import java.util.Collection;
import java.util.Iterator;

/**
 * 
 * Class that manages the registration of event listeners and the dispatching of events
 * 
 */
public class MiroriaEventListenerManager
{
	MiroriaEventRegistrationValidator validator = null;

	/**
	 * Constructor
	 * 
	 * @param validator Validator object that will verify the validity of all registration requests
	 */
	public MiroriaEventListenerManager(MiroriaEventRegistrationValidator validator)
	{
		this.validator = validator;
	}


	private MultiMap<MiroriaEventType, MiroriaEventListener>  listeners = new MultiMap<MiroriaEventType, MiroriaEventListener>();

	/**
	 * Method that allows a user to register an Event Listener
	 * 
	 * @param et Event Type to listen to
	 * @param el Event Listener
	 * @throws MiroriaEventListenerManagerException The validator did not allow for this listener / type 
	 */
	public void registerListener(MiroriaEventType et, MiroriaEventListener el) throws MiroriaEventListenerManagerException
	{
		if (validator!=null && validator.validateEventListenerRegistration(et, el))
			listeners.add(et, el);
		else throw new MiroriaEventListenerManagerException();
	}


	/**
	 * Method that removes a registered listener
	 * 
	 * @param et Event type to stop listening
	 * @param el Event Listener
	 * @return True if we successfully removed this listener, false otherwise
	 */
	public boolean unregisterListener(MiroriaEventType et, MiroriaEventListener el)
	{
		boolean retval = this.listeners.remove(et, el);

		return retval;
	}

	/**
	 * Method that removes a registered listener from all event types
	 * 
	 * @param el Event Listener to remove
	 */
	public void unregisterListener(MiroriaEventListener el)
	{
		for (Iterator<MiroriaEventType> it = listeners.keySet().iterator(); it.hasNext(); )
		{
			MiroriaEventType et = it.next();
			if (et==null) continue;
			unregisterListener(et, el);
		}
	}


	/**
	 * Method that notifies all registered listeners when an event requires to be dispatched
	 * 
	 * @param evobj Miroria Event Object that triggers this relay
	 */
	public void dispatchEvent(MiroriaEventObject evobj)
	{
		Collection<MiroriaEventListener> c = listeners.getValues(evobj.getType());
		for (Iterator<MiroriaEventListener> it = c.iterator(); it.hasNext(); )
		{
			MiroriaEventListener l = it.next();
			if (l==null) continue;
			try
			{
				l.eventDispatched(evobj);
			}
			catch (Throwable th)
			{
				th.printStackTrace();
			}
		}
	}

}
