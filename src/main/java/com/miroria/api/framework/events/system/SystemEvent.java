package com.miroria.api.framework.events.system;

import com.miroria.api.framework.events.MiroriaEventObject;
import com.miroria.api.framework.events.MiroriaEventType;

/** An event of the kind its type names, dispatched through a MiroriaEventListenerManager. */
public class SystemEvent extends MiroriaEventObject
{
	private static final long serialVersionUID = 1L;

	public static enum SystemEventType implements MiroriaEventType { SYSTEM_STARTUP, SYSTEM_INIT, SYSTEM_LOGON, SYSTEM_LOGOUT, SYSTEM_EXIT }

	private SystemEventType type;

	public SystemEvent(Object source, SystemEventType type) {
		super(source);
		this.type = type;
	}

	@Override
	public SystemEventType getType() {
		return this.type;
	}
}
