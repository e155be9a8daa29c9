package com.miroria.api.framework.jobmanage;

/**
 * a class that wants to be notified of queue events.
 * the event method is called for each event, and the listener does whatever in the method.
 */
public interface JobQueueEventListener {
    public Object event(String key, Object value) throws JobFailureException;
}
