package com.miroria.api.framework.job;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.miroria.api.utils.threads.ThreadsManager;
import com.miroria.api.utils.threads.types.ASwingWorker;

/**
 * Runs {@link Job}s in the background, each in its own {@link JobSwingWorker}, and tells the
 * registered queue listeners (such as the job history) of each submitted job.
 */
public class JobManager extends ThreadsManager implements JobQueueSource {

	private final List<JobQueueListener> listeners = new CopyOnWriteArrayList<JobQueueListener>();

	public JobManager(String name) {
		super(name);
	}

	public void addListener(JobQueueListener listener) {
		listeners.add(listener);
	}

	public void removeListener(JobQueueListener listener) {
		listeners.remove(listener);
	}

	/** Starts the job in the background; the monitor waits for it and gives its result. */
	public <T> com.miroria.api.framework.job.Monitor<T> submit(Job<T> job) {
		JobSwingWorker<T> worker = new JobSwingWorker<T>(this, job);
		com.miroria.api.framework.job.Monitor<T> monitor = new com.miroria.api.framework.job.Monitor<T>(createMonitor(worker));
		job.submissionDateTime = new com.miroria.api.utils.SDate(System.currentTimeMillis());
		for (JobQueueListener l : listeners) {
			l.queueEvent(JobQueueEvent.JOB_SUBMITTED, this, worker);
		}
		worker.execute();
		return monitor;
	}

	/**
	 * The worker that runs one job. The job's own progress and completion are passed on as the
	 * worker's property changes.
	 */
	public static class JobSwingWorker<T> extends ASwingWorker<T, Void> {
		final Job<T> job;

		JobSwingWorker(ThreadsManager manager, Job<T> job) {
			super(manager);
			this.job = job;
			job.addPropertyChangeListener(
				e -> firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue()));
		}

		public T managedRun() {
			job.start();
			return job.getResult();
		}

		@Override
		protected void done() {
			job.setDone();
		}

		public int getJobSize() {
			return job.getJobSize();
		}

		public String getDescription() {
			return job.getDescription();
		}
	}
}
