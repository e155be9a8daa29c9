/*
 * Collection event whose type is 0 from the source-only constructor and 1 with an image number;
 * imageNumber stays -1 for type 0.
 */
package com.miroria.app.dicomview;

import java.util.EventObject;

public class ImageCollectionEvent extends EventObject {
	int type;
	int imageNumber = -1;
	public ImageCollectionEvent(Object source){
		super(source);	
		type = 0;
	}
	
	public ImageCollectionEvent(Object source, int imageNumber){
		super(source);	
		this.type = 1;
		this.imageNumber = imageNumber;
	}
	
	public int getType(){
		return type;
	}
	
	public int getImageNumber(){
		return imageNumber;
	}	
}
