/*
 * Identifies a patient by internal id, hospitalPid, names and date of birth. toString lists
 * surname, first names, id and hospitalPid with fixed labels between them. equals is lenient: each
 * identifying field is compared only when both sides have it set, so a partly filled record can
 * match a fuller one. dob plays no part in equality or hashing.
 */
package com.miroria.api.diary.models;

import java.util.Date;

public class SimplePatient 
{
	
	private long id;
	private String hospitalPid		=	"";
	private String firstnames		=	"";
	private String surname			=	"";
	private Date dob;
	
	private final static String[] labels = new String[]
																{
																	decrypt(""),
																	decrypt(""),
																	decrypt("")
																};
	
	// Reverses the XOR obfuscation of a string constant.
	private static String decrypt(String s)
	{
		char[] chars = s.toCharArray();
		for(int i=0;i<chars.length;i++)
		{
			int key;
			switch(i%5)
			{
				case 0:		key = 111;	break;
				case 1:		key = 13;	break;
				case 2:		key = 116;	break;
				case 3:		key = 94;	break;
				default:	key = 107;	break;
			}
			chars[i] = (char)(chars[i]^key);
		}
		return new String(chars).intern();
	}
	
	public SimplePatient()
	{
		
	}
	
	public String toString()
	{
		return "" + surname +  labels[0] + firstnames + labels[1] + id + labels[2] + hospitalPid;
	} 
	
	public int hashCode()
	{
		// Joins the non-zero id, non-empty hospitalPid and non-empty surname into one string and
		// hashes that; for example id 42, hospitalPid "H1" and surname "Lee" hash the string
		// "42H1Lee".
		String h = "";
		if(this.id!=0)h+=id;
		if(this.hospitalPid!=null&&hospitalPid.length()>0)h+=this.hospitalPid;
		if(this.surname!=null&&surname.length()>0)h+=this.surname;
		return h.hashCode();
	}
	
	public boolean equals(Object o)
	{		
		// Anything that is not a SimplePatient, including null, gives false. Otherwise the result
		// is true unless a field set on both sides differs; for example surnames "Lee" and "LEE"
		// with ids 0 and 7 are equal, because an id of 0 skips the id check.
		boolean b = o instanceof SimplePatient;
				
		if(b)
		{
			SimplePatient  u = (SimplePatient)o;
			// Each field is only compared when it is set on both sides
			if (u.surname!=null&&u.surname.length()>0&&this.surname!=null&&surname.length()>0) 
			{
				if (!this.surname.equalsIgnoreCase(u.surname)) 
				{
					return false;
				}
			}
			if (u.firstnames!=null&&u.firstnames.length()>0&&firstnames!=null&&firstnames.length()>0) 
			{
				if (!firstnames.equalsIgnoreCase(u.firstnames)) 
				{
					return false;
				}
			}
			if (u.hospitalPid!=null&&u.hospitalPid.length()>0&&hospitalPid!=null&&hospitalPid.length()>0)
			{
				if (!hospitalPid.equalsIgnoreCase(u.hospitalPid)) 
				{
					return false;
				}
			}
			// An id of 0 counts as unset on either side.
			if (u.id!=0&&this.id!=0&&this.id!=u.id)
			{
				return false;
			}
		}
		
		return b;
	}
	
	public SimplePatient(String surname,String firstnames,Date dob,long id,String hospitalPid) 
	{
		this.set(surname,firstnames,dob,id,hospitalPid);
	}

	/**
	 * Overwrites all five fields at once, so passing null replaces the empty-string defaults with
	 * null.
	 */
	public void set(String surname,String firstnames,Date dob,long id,String hospitalPid)
	{
		this.id			=	id;
		this.hospitalPid=	hospitalPid;
		this.firstnames	=	firstnames;
		this.surname	=	surname;
		this.dob		=	dob;
	}
	
	public long getId() 
	{
		return id;
	}
	
	public String getHospitalPid() 
	{
		return hospitalPid;
	}
	
	public String getFirstnames() 
	{
		return firstnames;
	}
	
	public String getSurname() 
	{
		return surname;
	}
	
	public Date getDOB() 
	{
		return dob;
	}
	
	public void setId(long p)
	{
		this.id=p;
	}

	public void setHospitalPid(String hospitalPid) 
	{
		this.hospitalPid = hospitalPid;
	}

	public void setFirstnames(String firstnames)
	{
		this.firstnames = firstnames;
	}

	public void setSurname(String surname) 
	{
		this.surname = surname;
	}

	public void setDOB(Date dob) 
	{
		this.dob = dob;
	}

}
