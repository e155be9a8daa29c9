/*
 * A system-wide event whose type is startup, init, logon, logout or exit; DataAccessController's
 * eventDispatched rechecks its table schema for any event it receives.
 */
package com.miroria.api.framework.events.system;

import com.miroria.api.framework.events.MiroriaEventType;
import com.miroria.api.framework.events.TypedEvent;

/** An event of the kinds its type lists. */
public class SystemEvent extends TypedEvent<SystemEvent.SystemEventType>
{
	private static final long serialVersionUID = 1L;

	public static enum SystemEventType implements MiroriaEventType { SYSTEM_STARTUP, SYSTEM_INIT, SYSTEM_LOGON, SYSTEM_LOGOUT, SYSTEM_EXIT }

	public SystemEvent(Object source, SystemEventType type) {
		super(source, type);
	}
}
