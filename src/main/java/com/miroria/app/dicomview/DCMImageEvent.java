/*
 * Event telling whether a whole image or one frame finished loading: the source-only constructor
 * marks IMAGE_LOADED, the frame constructor FRAME_LOADED.
 */
package com.miroria.app.dicomview;

import java.util.EventObject;

public class DCMImageEvent extends EventObject {
	/**
	 * Stays 0 for IMAGE_LOADED events.
	 */
	private int frameNumber;
	private DCMImageEventType type;

	public DCMImageEvent(Object source){
		super(source);	
		type = DCMImageEventType.IMAGE_LOADED;
	}
	
	public DCMImageEvent(Object source, int frame){
		super(source);	
		type = DCMImageEventType.FRAME_LOADED;
		this.frameNumber = frame;
	}
	
	public DCMImageEventType getType(){
		return type;
	}
	
	public int getFrameNumber(){
		return frameNumber;
	}	
}
