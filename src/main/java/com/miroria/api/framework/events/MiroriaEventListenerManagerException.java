package com.miroria.api.framework.events;

/**
 * 
 * Exception that informs that an error has occured while managing Event Listeners
 *
 */
public class MiroriaEventListenerManagerException extends Exception {
	private static final long serialVersionUID = 174156751768955881L;

	/**
	 * Constructor
	 */
	public MiroriaEventListenerManagerException() {
		super();
	}

}
