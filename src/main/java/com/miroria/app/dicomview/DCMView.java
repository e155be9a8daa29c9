package com.miroria.app.dicomview;

/**
 * Constants of the image view: its event types and its display modes.
 */
public interface DCMView
{
	enum EventType { }

	enum Mode { SINGLE_IMAGE, MULTI_IMAGE }
}
