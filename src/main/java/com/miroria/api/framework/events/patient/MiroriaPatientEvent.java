/*
 * A patient event whose type is an examination being selected or being deleted;
 * DataAccessController's listener manager accepts registrations only for this type.
 */
package com.miroria.api.framework.events.patient;

import com.miroria.api.framework.events.MiroriaEventType;
import com.miroria.api.framework.events.TypedEvent;

/** An event of the kinds its type lists. */
public class MiroriaPatientEvent extends TypedEvent<MiroriaPatientEvent.MiroriaPatientEventType>
{
	private static final long serialVersionUID = 1L;

	public static enum MiroriaPatientEventType implements MiroriaEventType { EXAMINATION_SELECTED, EXAMINATION_DELETION }

	public MiroriaPatientEvent(Object source, MiroriaPatientEventType type) {
		super(source, type);
	}
}
