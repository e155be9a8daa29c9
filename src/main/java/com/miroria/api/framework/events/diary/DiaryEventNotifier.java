package com.miroria.api.framework.events.diary;

import com.miroria.api.framework.events.MiroriaEventListener;
import com.miroria.api.framework.events.MiroriaEventNotifier;

/**
 * 
 * Interface in charge of determining the base registration rules to subscribe to Diary Events
 *
 */
public interface DiaryEventNotifier extends MiroriaEventNotifier
{
	/**
	 * Method that subscribes a user to the given listener & event type
	 * 
	 * @param l Affected listener
	 * @param et Event type to subscribe to
	 */
	public void addEventListener(MiroriaEventListener l, DiaryEvent.DiaryEventType et);

	/**
	 * Method to unsubscribe from a given type & listener
	 *  
	 * @param l Affected listener
	 * @param et Event type to remove
	 * @return True if the removal was successfull, false otherwise
	 */
	public boolean removeEventListener(MiroriaEventListener l, DiaryEvent.DiaryEventType et);

	/**
	 * Method that removes a given listener from all events
	 * 
	 * @param l Affected listener
	 */
	public void removeEventListener(MiroriaEventListener l);
}
