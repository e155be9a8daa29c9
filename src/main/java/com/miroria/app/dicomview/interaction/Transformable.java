package com.miroria.app.dicomview.interaction;

import java.awt.geom.AffineTransform;

public interface Transformable
{
	//Interface to get/set affine transformation
	void setTransform(AffineTransform at);
	AffineTransform getTransform();
}
