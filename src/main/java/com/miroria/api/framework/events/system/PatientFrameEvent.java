package com.miroria.api.framework.events.system;

import com.miroria.api.framework.events.MiroriaEventObject;
import com.miroria.api.framework.events.MiroriaEventType;

/** An event of the kind its type names, dispatched through a MiroriaEventListenerManager. */
public class PatientFrameEvent extends MiroriaEventObject
{
	private static final long serialVersionUID = 1L;

	public static enum PatientFrameEventType implements MiroriaEventType { PATIENT_LOAD, PATIENT_SAVE, PATIENT_FRAME_ACTIVATE, PATIENT_FRAME_DEACTIVATE, PATIENT_FRAME_MAXIMIZE, PATIENT_FRAME_MINIMIZE }

	private PatientFrameEventType type;

	public PatientFrameEvent(Object source, PatientFrameEventType type) {
		super(source);
		this.type = type;
	}

	@Override
	public PatientFrameEventType getType() {
		return this.type;
	}
}
