package com.miroria.api.framework.events.diary;

import com.miroria.api.framework.events.MiroriaEventObject;
import com.miroria.api.framework.events.MiroriaEventType;

/** An event of the kind its type names, dispatched through a MiroriaEventListenerManager. */
public class DiaryEvent extends MiroriaEventObject
{
	private static final long serialVersionUID = 1L;

	public static enum DiaryEventType implements MiroriaEventType { }

	private DiaryEventType type;

	public DiaryEvent(Object source, DiaryEventType type) {
		super(source);
		this.type = type;
	}

	@Override
	public DiaryEventType getType() {
		return this.type;
	}
}
