package com.miroria.api.datascreen;

import java.awt.Dimension;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.drawing2.DrawPane;
import com.miroria.api.drawing2.Drawing;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.ErrorReport;

/**
 * A drawing field of a data screen: a drawing pane whose document is kept, as XML, in the
 * record tree field of the pane's name.
 */
public class ADrawing extends DrawPane implements AField
{
	/** the drawing shown and edited */
	protected Drawing document;

	private boolean changeable = true;

	public ADrawing(String name)
	{
		super();
		setName(name);
		document = new Drawing(new Dimension(400, 300));
		setDrawing(document);
	}

	public ADrawing(RecordTree tree, String name)
	{
		this(name);
		setValue(tree, (String) null, null, false);
	}

	/** Reads the drawing from the record tree field; returns whether one was read. */
	public boolean setValue(RecordTree tree, String sep, Calculator calc, boolean flag)
	{
		if (tree == null)
			return false;
		Variable v = tree.get(getName(), (String) null);
		if (v == null)
			return false;
		String xml = v.toString();
		if (xml == null || xml.length() == 0)
			return false;
		try
		{
			document = Drawing.createFromXMLString(xml);
		}
		catch (XMLException e)
		{
			ErrorReport.process(e);
			return false;
		}
		setDrawing(document);
		return true;
	}

	public void setValue(RecordTree tree, Variable value)
	{
		setValue(tree, (String) null, null, false);
	}

	public void setValue(RecordTree tree, String text)
	{
		setValue(tree, (String) null, null, false);
	}

	public boolean ReadList(String listName, int listItem)
	{
		return false;
	}

	public void setStyle(String style)
	{
	}

	public boolean Validate(boolean flag)
	{
		return true;
	}

	/** Whether the drawing holds anything. */
	public boolean isFilled()
	{
		return document != null && !document.isEmpty();
	}

	public void setChangeable(boolean changeable)
	{
		this.changeable = changeable;
		setEnabled(changeable);
	}

	public boolean isChangeable()
	{
		return changeable;
	}

	public void setRow(int row)
	{
	}

	public void cleanup()
	{
	}
}
