package com.miroria.api.framework.job;

/** What happened to a job in a job queue. */
public enum JobQueueEvent {
	JOB_SUBMITTED
}
