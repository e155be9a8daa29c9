package com.miroria.api.framework.events.patient;

import com.miroria.api.framework.events.MiroriaEventObject;
import com.miroria.api.framework.events.MiroriaEventType;

/** An event of the kind its type names, dispatched through a MiroriaEventListenerManager. */
public class MiroriaPatientEvent extends MiroriaEventObject
{
	private static final long serialVersionUID = 1L;

	public static enum MiroriaPatientEventType implements MiroriaEventType { EXAMINATION_SELECTED, EXAMINATION_DELETION }

	private MiroriaPatientEventType type;

	public MiroriaPatientEvent(Object source, MiroriaPatientEventType type) {
		super(source);
		this.type = type;
	}

	@Override
	public MiroriaPatientEventType getType() {
		return this.type;
	}
}
