/*
 * A diary event: a TypedEvent whose getType returns the DiaryEventType given to the constructor.
 */
package com.miroria.api.framework.events.diary;

import com.miroria.api.framework.events.MiroriaEventType;
import com.miroria.api.framework.events.TypedEvent;

/** An event of the kinds its type lists. */
public class DiaryEvent extends TypedEvent<DiaryEvent.DiaryEventType>
{
	private static final long serialVersionUID = 1L;

	public static enum DiaryEventType implements MiroriaEventType { }

	public DiaryEvent(Object source, DiaryEventType type) {
		super(source, type);
	}
}
