package com.miroria.api.framework.events;

/** An event of the kind its type names, dispatched through a MiroriaEventListenerManager. */
public abstract class TypedEvent<T extends MiroriaEventType> extends MiroriaEventObject
{
	private static final long serialVersionUID = 1L;

	private T type;

	protected TypedEvent(Object source, T type) {
		super(source);
		this.type = type;
	}

	@Override
	public T getType() {
		return this.type;
	}
}
