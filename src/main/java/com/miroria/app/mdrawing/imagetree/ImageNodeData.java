/*
 * Holds the drawing state of one image node: the image with its name and comment, a center and
 * size as doubles, and an absolute position. The center is set directly or derived from a clock
 * hour by setCenterClock. The static subTypeMode is shared by all instances and also controls list
 * creation in DataKeys.addSubType.
 */
package com.miroria.app.mdrawing.imagetree;

import java.awt.Image;

public class ImageNodeData {
	public static int subTypeMode = 0;
	public static int FULL = 0;

	private Image img;
	private String imgName;
	private String comment;
	private double xCenter;
	private double yCenter;
	private double xSize;
	private double ySize;
	private double absXPos;
	private double absYPos;

	public void setComment( String comment ) {
		this.comment = comment;
	}

	public String getComment() {
		return this.comment;
	}

	public ImageNodeData(
	) {
		clearData();
	}

	/**
	 * Resets only the image, center and size; the name, comment and absolute position keep their
	 * values.
	 */
	public void clearData() {
		this.img = null;
		this.xCenter = 0;
		this.yCenter = 0;
		this.xSize = 0;
		this.ySize = 0;
	}

	public void setXCenter( double xCenter ) {
		this.xCenter = xCenter;
	}

	/** Places the center at the given clock hour on a circle of the given radius.
	*/
	public void setCenterClock( int clock, double radius ) {
		// Each hour turns the angle by PI/6, starting from PI. With radius 10, hour 3 gives (10,
		// 0), hour 0 or 12 gives (0, -10) and hour 6 gives (0, 10), up to floating-point rounding.
		this.xCenter = radius * Math.sin( Math.PI  - clock / 6.0 * Math.PI );
		this.yCenter = radius * Math.cos( Math.PI  - clock / 6.0 * Math.PI );
	}

	public double getXCenter() {
		return this.xCenter;
	}

	public void setImg( Image img ) {
		this.img = img;
	}

	public Image getImg() {
		return this.img;
	}

	public void setYSize( double ySize ) {
		this.ySize = ySize;
	}

	public double getYSize() {
		return this.ySize;
	}

	public void setYCenter( double yCenter ) {
		this.yCenter = yCenter;
	}

	public double getYCenter() {
		return this.yCenter;
	}

	public void setXSize( double xSize ) {
		this.xSize = xSize;
	}

	public double getXSize() {
		return this.xSize;
	}

	public void setAbsXPos( double absXPos ) {
		this.absXPos = absXPos;
	}

	public double getAbsXPos() {
		return this.absXPos;
	}

	public void setAbsYPos( double absYPos ) {
		this.absYPos = absYPos;
	}

	public double getAbsYPos() {
		return this.absYPos;
	}

	public void setImgName( String imgName ) {
		this.imgName = imgName;
	}

	public String getImgName() {
		return this.imgName;
	}

}
