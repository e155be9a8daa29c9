/*
 * Holds one appointment type's id, name, description, display colour and duration as a mutable
 * value read and written through plain getters and setters; toString picks the text used to show
 * it.
 */
package com.miroria.api.diary.models;

import java.awt.Color;

public class AppointmentType 
{

	private int id;
	private String name;
	private String description;
	private Color color;
	private int duration;
	
	public AppointmentType(int id,String name,String description,Color color,int duration) 
	{
		this.id			=	id;
		this.name		=	name;
		this.description=	description;
		this.color		=	color;
		this.duration	=	duration;
	}

	public int getId() 
	{
		return id;
	}
	public String getName() 
	{
		return name;
	}
	public String getDescription() 
	{
		return description;
	}
	public Color getColor()	
	{
		return color;
	}

	public void setId(int id) 
	{
		this.id = id;
	}
	
	public void setName(String name) 
	{
		this.name = name;
	}
	public void setDescription(String description) 
	{
		this.description = description;
	}
	
	public void setColor(Color color) 
	{
		this.color = color;
	}
	
	public int getDuration()
	{
		return duration;
	}
	
	public void setDuration(int duration)
	{
		this.duration=duration;
	}

	public String toString()
	{
		// Returns the description when it has any non-blank text, otherwise the name; for example
		// a description of "  " trims to length 0, so the name is returned.
		return description!=null&&description.trim().length()>0?description:name;
	}
	
}
