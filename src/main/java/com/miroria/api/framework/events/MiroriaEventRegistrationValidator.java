package com.miroria.api.framework.events;

/**
 * 
 * Class that is in charge of determining if an Event Listener registration request is valid
 *
 */
public interface MiroriaEventRegistrationValidator
{
	/**
	 * Validate a given event listener / event type combination
	 * 
	 * @param et Event Type to check against
	 * @param el Listener object to validate
	 * @return True of listener can listen on this event type, false otherwise
	 */
	public boolean validateEventListenerRegistration(MiroriaEventType et, MiroriaEventListener el);
}
