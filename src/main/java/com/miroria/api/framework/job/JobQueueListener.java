package com.miroria.api.framework.job;

/**
 * Callback for when a change has occurred in the JobQueue.
 *
 */
public interface JobQueueListener {

	/**
	 * Called when a change has occurred in the queue
	 * 
	 * @param eventType
	 * the {@link JobQueueEvent} that occurred
	 * 
	 * @param JobQueueEventSource
	 * the source of the event
	 * 
	 * @param affectedWorker
	 * the JobSwingWorker that is affected by the event
	 */
	
	void queueEvent(JobQueueEvent eventType, JobQueueSource JobQueueEventSource, JobManager.JobSwingWorker<?> affectedWorker);

}
