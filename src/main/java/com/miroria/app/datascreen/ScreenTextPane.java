/*
 * A read-only text field for a data screen that shows a record variable's text. setValue looks up
 * the variable named by the pane's own name in the record tree, passing itself along, and displays
 * it from the top; remove calls removeUser with the same name. Visibility changes also show, or
 * hide and collapse, the enclosing scroll pane and revalidate the screen. Filled status comes from
 * parsing the text as HTML with an HtmlTextCallback.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATextPane;
import com.miroria.api.data.DataUser;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.DScreen;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.text.html.parser.ParserDelegator;

class ScreenTextPane extends ATextPane implements AField, DataUser
{
	protected DScreen screen;
	boolean filled;

	public ScreenTextPane(DScreen screen, String name)
	{
		this.screen = screen;
		setName(name);
		setEditable(false);
	}

	/**
	 * Enable requests are ignored, so the pane keeps its constructed state.
	 */
	public void setEnabled(boolean flag)
	{
	}

	public void setVisible(boolean flag)
	{
		super.setVisible(flag);
		Container container = getParent();
		// Inside a scroll pane, the viewport's parent is the visible box, so it is toggled too.
		// When hidden, its preferred size becomes 0x0 so the layout gives it no space; when shown,
		// null restores computed sizing.
		if(container instanceof JViewport)
		{
			JComponent jcomponent = (JComponent)getParent().getParent();
			jcomponent.setVisible(flag);
			if(flag)
			{
				jcomponent.setPreferredSize(null);
				screen.validate();
			} else
			{
				jcomponent.setPreferredSize(new Dimension(0, 0));
				screen.validate();
			}
		}
	}

	@Override
	public boolean setValue(RecordTree recordTree, String s, Calculator calculator, boolean flag)
	{
		String s1 = null;
		// A missing variable leaves s1 null, which clears the text; the string, calculator and
		// flag arguments are not used.
		Variable v = recordTree.get(getName(), this);
		if (v != null)
			s1 = v.toString();
		setText(s1);
		setCaretPosition(0);
		// Scrolling to the origin shows the start of the newly set text.
		scrollRectToVisible(new Rectangle(0, 0, 0, 0));
		return true;
	}

	@Override
	public void setValue(RecordTree recordTree, Variable v)
	{
	}

	@Override
	public void setValue(RecordTree recordTree, String s)
	{
	}

	@Override
	public boolean ReadList(String s, int i)
	{
		return false;
	}

	@Override
	public boolean isFilled()
	{
		return hasVisibleContent(getText());
	}

	@Override
	public void setChangeable(boolean flag)
	{
	}

	@Override
	public boolean isChangeable()
	{
		// Changeable mirrors editability, which the constructor turns off.
		return isEditable();
	}

	@Override
	public void setRow(int i)
	{
	}

	@Override
	public void cleanup()
	{
	}

	@Override
	public void setStyle(String s)
	{
	}

	@Override
	public boolean Validate(boolean flag)
	{
		return true;
	}

	@Override
	public void dataChanged(String s, Variable v)
	{
	}

	@Override
	public void remove(RecordTree recordTree)
	{
		recordTree.removeUser(getName(), this);
	}

	private boolean hasVisibleContent(String text)
	{
		// Reset before each parse so that a true left over from an earlier call cannot leak; the
		// callback is given this pane and parsing runs before filled is read.
		filled = false;
		HtmlTextCallback callback = new HtmlTextCallback(this);
		StringReader reader = new StringReader(text);
		try {
			new ParserDelegator().parse(reader, callback, true);
		}
		catch(IOException ignored) {}
		return filled;
	}
}
