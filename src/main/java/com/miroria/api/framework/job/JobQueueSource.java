/*
 * Contract for a job queue that adds and removes listeners for its events.
 */
package com.miroria.api.framework.job;

public interface JobQueueSource {
    public void addListener( JobQueueListener listener);
    public void removeListener( JobQueueListener listener);
}
