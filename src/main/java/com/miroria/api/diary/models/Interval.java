/*
 * Represents a span between two ATime values, plus an inc value carried alongside. The
 * minute-count constructors wrap their ints in ATime, and every constructor ends in the
 * three-argument ATime one, with inc defaulting to 0.
 */
package com.miroria.api.diary.models;

import com.miroria.api.utils.ATime;

public class Interval 
{

	private ATime start;
	private ATime end;
	private int inc;
	
	public Interval(int startMinutes,int endMinutes) 
	{
		this(new ATime(startMinutes),new ATime(endMinutes));
	}
	
	public Interval(int startMinutes,int endMinutes,int inc) 
	{
		this(new ATime(startMinutes),new ATime(endMinutes),inc);
	}
	
	public Interval(ATime start,ATime end) 
	{
		this(start,end,0);
	}

	public Interval(ATime start,ATime end,int inc) 
	{
		
		this.start	=	start;
		this.end	=	end;
		this.inc	=	inc;

	}
	
	public int getInc() 
	{
		return inc;
	}
	
	public void setInc(int inc) 
	{
		this.inc = inc;
	}
	
	/**
	 * End minus start in minutes; nothing orders the two ends, so a reversed interval gives a
	 * negative length.
	 */
	public int length() 
	{
		return (end.getMinutes() - start.getMinutes());
	}
	
	public ATime getStart() 
	{
		return start;
	}
	
	public ATime getEnd() 
	{
		return end;
	}
	
	public boolean contains(ATime v) 
	{
		boolean r = false;
		// Needs start.compare(v) <= 0 and end.compare(v) > 0, so a value equal to the start
		// matches but one equal to the end does not.
		if (start.compare(v)<=0) 
		{
			r = end.compare(v)>0;
		}
		return r;
	}

	public boolean contains(Interval i) 
	{
		// The other interval must start inside this one and end no later, so an identical interval
		// counts as contained.
		boolean r = contains(i.getStart());
		if (r) 
		{
			if (r) 
			{
				r = end.compare(i.getEnd())>=0;
			}
		}
		return r;
	}
	
	public String toString()
	{
		return start.toString() + separator + end.toString();
	}

	private final static String separator = decrypt("");

	// Reverses the XOR obfuscation of a string constant.
	private static String decrypt(String s)
	{
		char[] chars = s.toCharArray();
		for(int i=0;i<chars.length;i++)
		{
			int key;
			switch(i%5)
			{
				case 0:		key = 90;	break;
				case 1:		key = 121;	break;
				case 2:		key = 44;	break;
				case 3:		key = 122;	break;
				default:	key = 43;	break;
			}
			chars[i] = (char)(chars[i]^key);
		}
		return new String(chars).intern();
	}

}
