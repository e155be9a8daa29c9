/*
 * Holds one set of key values for an image tree entry, all kept as unparsed strings, plus an
 * ordered list of sub-type names. The setters and getters pass fields through unchanged; only the
 * sub-type list has creation logic, which depends on a static mode in ImageNodeData.
 */
package com.miroria.app.mdrawing.imagetree;

import java.util.LinkedList;

public class DataKeys {
	private String dist;
	private String hours;
	private String xsize;
	private String ysize;
	private String left;
	private String right;
	private String imgBase;
	private LinkedList subTypes;

	public void setDist( String dist ) {
		this.dist = dist;
	}

	public String getDist() {
		return this.dist;
	}

	public void setHours( String hours ) {
		this.hours = hours;
	}

	public String getHours() {
		return this.hours;
	}

	public void setImgBase( String imgBase ) {
		this.imgBase = imgBase;
	}

	public String getImgBase() {
		return this.imgBase;
	}

	/**
	 * Creates the list on first use only while ImageNodeData.subTypeMode is 0, so in any other
	 * mode an earlier call must already have created it. Duplicates are kept, in call order.
	 */
	public void addSubType( String subType ) {
		if( ImageNodeData.subTypeMode == 0 ) {
			if( this.subTypes == null ) {
				this.subTypes = new LinkedList();
			}
		}
		this.subTypes.add( subType );
	}

	/**
	 * Returns null until the first addSubType call, and after that the live list itself.
	 */
	public LinkedList getSubTypes() {
		return this.subTypes;
	}

	public void setXsize( String xsize ) {
		this.xsize = xsize;
	}

	public String getXsize() {
		return this.xsize;
	}

	public void setYsize( String ysize ) {
		this.ysize = ysize;
	}

	public String getYsize() {
		return this.ysize;
	}

	public void setLeft( String left ) {
		this.left = left;
	}

	public String getLeft() {
		return this.left;
	}

	public void setRight( String right ) {
		this.right = right;
	}

	public String getRight() {
		return this.right;
	}

}
