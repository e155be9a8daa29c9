/*
 * A frame navigator event: a TypedEvent whose getType returns the FrameNavigatorEventType given at
 * construction, for dispatch to listeners by type.
 */
package com.miroria.api.framework.events.framenavigator;

import com.miroria.api.framework.events.MiroriaEventType;
import com.miroria.api.framework.events.TypedEvent;

/** An event of the kinds its type lists. */
public class FrameNavigatorEvent extends TypedEvent<FrameNavigatorEvent.FrameNavigatorEventType>
{
	private static final long serialVersionUID = 1L;

	public static enum FrameNavigatorEventType implements MiroriaEventType { }

	public FrameNavigatorEvent(Object source, FrameNavigatorEventType type) {
		super(source, type);
	}
}
