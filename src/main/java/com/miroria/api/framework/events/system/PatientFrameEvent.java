/*
 * A patient frame event whose type says that a patient was loaded or saved, or that the frame was
 * activated, deactivated, maximized or minimized; getType returns the type given at construction.
 */
package com.miroria.api.framework.events.system;

import com.miroria.api.framework.events.MiroriaEventType;
import com.miroria.api.framework.events.TypedEvent;

/** An event of the kinds its type lists. */
public class PatientFrameEvent extends TypedEvent<PatientFrameEvent.PatientFrameEventType>
{
	private static final long serialVersionUID = 1L;

	public static enum PatientFrameEventType implements MiroriaEventType { PATIENT_LOAD, PATIENT_SAVE, PATIENT_FRAME_ACTIVATE, PATIENT_FRAME_DEACTIVATE, PATIENT_FRAME_MAXIMIZE, PATIENT_FRAME_MINIMIZE }

	public PatientFrameEvent(Object source, PatientFrameEventType type) {
		super(source, type);
	}
}
