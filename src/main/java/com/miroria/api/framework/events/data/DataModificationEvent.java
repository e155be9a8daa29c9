package com.miroria.api.framework.events.data;

import com.miroria.api.framework.events.MiroriaEventObject;
import com.miroria.api.framework.events.MiroriaEventType;

/**
 * 
 * Class that represents a Data Modification Event
 *
 */
public class DataModificationEvent extends MiroriaEventObject
{
	/**
	 * 
	 * Types of Data Modifications
	 *
	 */
	public static enum DataModificationEventType implements MiroriaEventType { }

	private DataModificationEventType type;

	/**
	 * Constructor
	 * 
	 * @param source Event that generated this
	 * @param type Type of modification
	 */
	public DataModificationEvent(Object source, DataModificationEventType type) {
		super(source);
		this.type = type;
	}

	@Override
	public DataModificationEventType getType() {
		return this.type;
	}

}
