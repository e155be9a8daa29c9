package com.miroria.api.framework.job;

import com.miroria.api.utils.SDate;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Job class cannot be instantiated, therefore it must be used through one of 
 * its subclasses.
 * 
 * This class should be extended to override {@link Job#run()} and periodically
 * update the progress through {@link Job#setProgress(int)} while performing the job's operation 
 *  
 * 
 * @see javax.swing.SwingWorker
 * 
 */
public abstract class Job<T> {
	/**
	 * PropertyChangeSupport such that changes are made to the property of this Job and create event notification.
	 * By registering the necessary listeners as part of a PropertyChangeSupport instantiation, this job class 
	 * fires one or more PropertyChangeEvent upon any change to a registered listener
	 */
	final PropertyChangeSupport pcs;
	/**
	 * Names of the properties fired by this job
	 */
	private static final String[] propertyNames;
	static {
		propertyNames = new String[2];
		propertyNames[0] = decode("");
		propertyNames[1] = decode("");
	}

	/**
	 * Reverses the XOR encoding of a string constant.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 40;
				break;
			case 1:
				key = 96;
				break;
			case 2:
				key = 25;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 98;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * The current progress of its subtasks 
	 */
	private volatile int progress;
	/**
	 * the total number of subtasks the program must perform 
	 */
	final int jobSize;
	/**
	 * Job's description
	 */
	final String description;
	/**
	 * Result of the Job
	 */
	T result = null;
	/**
	 * Date and time at which the Job was submitted.
	 */
	transient SDate submissionDateTime = null;
	/**
	 * Flag indicating that the execution of this job
	 * is completed.
	 */
	private transient boolean done = false;
	/**
	 * If the execution of this job was cancelled
	 */
	transient boolean cancelled = false;
	
	/**
	 * Creates a {@link Job} with a {@link #description} and a {@link #jobSize}
	 * progression of the job will be indicated by setting the progress property
	 * between 0 to the {@link #jobSize} 
	 * 
	 * @param description a description of the job 
	 * @param jobSize number of subtasks the job must perform 
	 */
	public Job(String description, int jobSize) {
		pcs = new PropertyChangeSupport(this);
		this.jobSize = jobSize;
		this.description = description;
	}
	
	/**
	 * 
	 * @return the {@link SDate} at which this job was submitted
	 */
	SDate getSubmissionDateTime() {
		return submissionDateTime;
	}

	/**
	 * 
	 * @return the number of subtasks this job needs to perform.
	 */
	public int getJobSize() {
		return jobSize;
	}

	/**
	 * 
	 * @return a brief description of this job 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the current progression of this job 
	 * 
	 * @param p value of the progression of this job. Usually between the values 0 and {@link #jobSize}
	 */
	final protected synchronized void setProgress(int p) {
		if (this.progress == p) {
			return;
		}
		pcs.firePropertyChange(propertyNames[0], this.progress, p);
		this.progress = p;
	}
	
	/**
	 * Adds a PropertyChangeListener to the listener list.
	 * The listener is registered for all properties. 
	 * 
	 * @param listener the PropertyChangeListener to be added
	 * @see PropertyChangeSupport
	 */
	final public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}
	
	/**
	 * Performs the job's task 
	 * 
	 * @return the result of the job after its execution
	 */
	public abstract T run();
	
	/**
	 * Runs the job and stores its result 
	 */
	void start() {
		result = run();
	}

	/**
	 * @return true if this job was cancelled, false otherwise 
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Indicates the progress of this job
	 * 
	 * @return current progression of the job
	 */
	final public int getProgress() {
		return progress;
	}

	/**
	 * 
	 * @return result of the job after its execution
	 */
	public T getResult() {
		return result;
	}
	
	/**
	 * Sets this job as done, once its execution is completed
	 * and fire a Property change
	 */
	void setDone() {
		done = true;
		pcs.firePropertyChange(propertyNames[1], 1, 0);	
	}
	
	/**
	 * @return true if the job{@link #run()} is ended, false otherwise
	 */
	final public boolean isDone() {
		return done;
	}
}
