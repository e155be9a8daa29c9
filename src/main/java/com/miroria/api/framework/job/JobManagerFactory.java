package com.miroria.api.framework.job;

/**
 * 
 * @see JobManager
 * 
 */
public class JobManagerFactory {

	/**
	 * Creates a new JobManager instance.
	 * 
	 * @param mgrName
	 * the name of the manager
	 * 
	 * @return a JobManager instance with an associated manager name.
	 */
	public static JobManager createJobManager(String mgrName) {
		return new JobManager(mgrName);
	}
}
