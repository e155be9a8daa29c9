package com.miroria.api.framework.events.framenavigator;

import com.miroria.api.framework.events.MiroriaEventObject;
import com.miroria.api.framework.events.MiroriaEventType;

/** An event of the kind its type names, dispatched through a MiroriaEventListenerManager. */
public class FrameNavigatorEvent extends MiroriaEventObject
{
	private static final long serialVersionUID = 1L;

	public static enum FrameNavigatorEventType implements MiroriaEventType { }

	private FrameNavigatorEventType type;

	public FrameNavigatorEvent(Object source, FrameNavigatorEventType type) {
		super(source);
		this.type = type;
	}

	@Override
	public FrameNavigatorEventType getType() {
		return this.type;
	}
}
