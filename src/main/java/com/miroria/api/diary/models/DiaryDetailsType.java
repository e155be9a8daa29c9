/*
 * Plain data holder for one diary entry's summary, date, time, comments, location, clinician and
 * reference, all public and mutable. The static getColumns reports how many columns to show, based
 * on Lang and an AProperties flag.
 */
package com.miroria.api.diary.models;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.Lang;

import java.util.Date;

public class DiaryDetailsType 
{
	public String summary;
	public Date date;
	public ATime time;
	public String comments;
	public String location;
	public String clinician;
	public String reference;
	
	/**
	 * Gives 6 when Lang.isSingleName() is true; otherwise 6 if the property flag reads true, and 7
	 * when it is false or absent, since false is passed as the default.
	 */
	public static int getColumns()
	{
		return Lang.isSingleName() ? 6 : (AProperties.getBool(propertyKey,false) ? 6 : 7);
	}
	
	private final static String propertyKey = decrypt("");
	
	// Reverses the XOR obfuscation of a string constant.
	private static String decrypt(String s)
	{
		char[] chars = s.toCharArray();
		for(int i=0;i<chars.length;i++)
		{
			int key;
			switch(i%5)
			{
				case 0:		key = 1;	break;
				case 1:		key = 58;	break;
				case 2:		key = 78;	break;
				case 3:		key = 87;	break;
				default:	key = 13;	break;
			}
			chars[i] = (char)(chars[i]^key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Leaves every field null for callers to fill in directly.
	 */
	public DiaryDetailsType()
	{
		
	}
	
	public DiaryDetailsType(String summary,Date date,ATime time,String comments,String location,String clinician,String reference)
	{
		this.summary	=	summary;
		this.date		=	date;
		this.time		=	time;
		this.comments	=	comments;
		this.location	=	location;
		this.clinician	=	clinician;
		this.reference	=	reference;
	}
	
}
