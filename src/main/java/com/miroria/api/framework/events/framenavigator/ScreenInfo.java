package com.miroria.api.framework.events.framenavigator;

/**
 * 
 * Class that uniquely identifies a Frame inside the application. It is used internally by the FrameNavigatorEvent object
 *
 */
public class ScreenInfo
{
	String text;
	String dataValue;
	ScreenInfo parent;
	int sequence, dna;

	/**
	 * Constructor (no parent)
	 */
	protected ScreenInfo()
	{
		text = "";
		dataValue = "";
		parent = null;
		dna = 0;
		sequence = 0;
	}
	/**
	 * Constructor with screen and parent information
	 * 
	 * @param text Screen's text (null is stored as an empty string)
	 * @param dataValue Screen's datavalue (null is stored as an empty string)
	 * @param dna Screen's DNA
	 * @param sequence Screen's sequence
	 * @param parent Parent screen
	 */
	public ScreenInfo(String text, String dataValue, int dna, int sequence, ScreenInfo parent)
	{
		this.text = (text==null) ? "" : text;
		this.dataValue = (dataValue==null) ? "" : dataValue;
		this.parent = parent;
		this.dna = dna;
		this.sequence = sequence;
	}

	/**
	 * Constructor with screen information only (parent == null)
	 * 
	 * @param text Screen's text (null is stored as an empty string)
	 * @param dataValue Screen's datavalue (null is stored as an empty string)
	 * @param dna Screen's DNA
	 * @param sequence Screen's sequence
	 */
	public ScreenInfo(String text, String dataValue, int dna, int sequence)
	{
		this.text = (text==null) ? "" : text;
		this.dataValue = (dataValue==null) ? "" : dataValue;
		this.parent = null;
		this.dna = dna;
		this.sequence = sequence;
	}

	/**
	 * Method to set the parent given by the user as a ScreenInfo object
	 *  
	 * @param parent Parent screen
	 */
	public void setParent(ScreenInfo parent)
	{
		this.parent = parent;
	}

	/**
	 * Method to determine if two or more ScreenInfo objects describe the same frame
	 * This is done by comparing the text, datavalue, DNA and sequence components
	 *  
	 * @param si Screen Info to compare against
	 * @return True if they match, fale otherwise
	 */
	public boolean equals(ScreenInfo si)
	{
		if (!compareString(si.text, text)) return false;
		if (!compareString(si.dataValue, dataValue)) return false;
		if (si.dna!=dna) return false;
		return (si.sequence==sequence);
	}

	private boolean compareString(String s1, String s2)
	{
		if (s1==s2) return true;
		return (s1.equals(s2));
	}

	/**
	 * Method which verifies if this ScreenInfo is part of a parent hierarchy
	 *  
	 * @param si The possible parent ScreenInfo object
	 * @return True if it is part of = if this screen was launched from si
	 */
	public boolean belongsTo(ScreenInfo si)
	{
		boolean retval = false;
		ScreenInfo tmp = this;
		while (!retval)
		{
			if (tmp==null) break;
			if (tmp.equals(si)) retval = true;
			tmp = tmp.parent;
		}
		return retval;
	}
	
	/**
	 * Getter Method for Text property
	 * @return Screen's text
	 */ 
	public String getText() { return this.text; }
	
	/**
	 * Getter Method for datavalue property
	 * @return Screen's datavalue field. This uniquely identifies this screen in the context of a given Window
	 */
	public String getDataValue() { return this.dataValue; }

	public int getDNA() { return this.dna; }

	public int getSequence() { return this.sequence; }
}
