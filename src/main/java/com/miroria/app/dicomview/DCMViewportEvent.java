/*
 * Viewport event holding one DCMView.EventType fixed at construction; its package-private
 * constructor and getter keep creating and reading it inside this package.
 */
package com.miroria.app.dicomview;

import java.util.EventObject;

/**
 * DCMViewportEvent, encapsulates the viewport EventType constants
 */
public class DCMViewportEvent extends EventObject implements DCMView{
	private DCMView.EventType eventType;

	DCMViewportEvent(Object source, DCMView.EventType eventType){
		super(source);	
		this.eventType = eventType;
	}

	EventType getEventType(){
		return eventType;
	}
}
