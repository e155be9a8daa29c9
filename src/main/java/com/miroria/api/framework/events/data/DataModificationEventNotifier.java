package com.miroria.api.framework.events.data;

import com.miroria.api.framework.events.MiroriaEventListener;
import com.miroria.api.framework.events.MiroriaEventNotifier;

/**
 * 
 * Interface that allows the Class In charge of notifying Data Modification Events to publish them for whoever wants to subscribe
 *
 */
public interface DataModificationEventNotifier extends MiroriaEventNotifier
{
	/**
	 * Method to subscribe to data modification events
	 * 
	 * @param l Affected Listener
	 * @param et Event Type to subscribe to
	 */
	public void addEventListener(MiroriaEventListener l, DataModificationEvent.DataModificationEventType et);

	/**
	 * Method to unsubscribe a data modification event listener
	 * @param l Listener to unsubscribe
	 * @param et Event type to unsubscribe from
	 * @return True if it was correctly removed, false if the arguments didn't match a registered listeners
	 */
	public boolean removeEventListener(MiroriaEventListener l, DataModificationEvent.DataModificationEventType et);

	/**
	 * Method to unsubscribe from all data modification events
	 * @param l Listener to unsubscribe completely
	 */
	public void removeEventListener(MiroriaEventListener l);
}
