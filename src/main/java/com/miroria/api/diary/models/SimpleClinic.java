/*
 * Pairs a clinic id with its name. toString joins the name, a fixed separator and the id, and both
 * equals and hashCode are built on that string ignoring case. Two clinics therefore match when
 * name and id agree, whatever the letter case.
 */
package com.miroria.api.diary.models;

public class SimpleClinic 
{
	
	private int		clinicId;
	private String	clinicName;
	
	public SimpleClinic(int clinicId,String clinicName)
	{
		this.setClinicName(clinicName);
		this.setClinicId(clinicId);
	}

	public String getClinicName()
	{
		return clinicName;
	}

	public int getClinicId() 
	{
		return clinicId;
	}

	protected void setClinicName(String clinicName)
	{
		this.clinicName = clinicName;
	}

	protected void setClinicId(int clinicId) 
	{
		this.clinicId = clinicId;
	}
	
	public String toString()
	{
		return "" + this.clinicName + separator +this.clinicId;
	}
	
	public int hashCode()
	{
		// Lower-cases the toString text before hashing, so clinics that equals treats as matching
		// also share a hash code.
		return (toString().toLowerCase().hashCode());
	}
	
	public boolean equals(Object o)
	{
		boolean b = o instanceof SimpleClinic;
		if(b)
		{
			b = o.toString().equalsIgnoreCase(this.toString());
		}
		return b;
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
				case 0:		key = 31;	break;
				case 1:		key = 52;	break;
				case 2:		key = 24;	break;
				case 3:		key = 108;	break;
				default:	key = 7;	break;
			}
			chars[i] = (char)(chars[i]^key);
		}
		return new String(chars).intern();
	}
	
}
