/*
 * Check box that ties a boolean to the record-tree entry named by the component's name. The
 * setValue methods load its state from the tree, a Variable or a numeric string. Validate writes
 * the current selection back inside a startUpdate/endUpdate pair and then calls screen.CheckAll.
 * As a DataUser it also takes pushed changes through dataChanged. After cleanup clears the screen,
 * Validate returns true without storing anything.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.data.DataUser;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.utils.ErrorReport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * A screen checkbox.
 */
class ScreenCheckBox extends ACheckBox implements AField, DataUser {
    protected DScreen screen;

    /**
     * The requested editability. isChangeable reports isEnabled instead, which setValue turns off
     * for read-only values.
     */
    protected boolean changeable;

    protected boolean selected;
    /**
     * True when a loaded or set value was true.
     */
    protected boolean filled;

    /**
     * True only while setSelected is running.
     */
    protected boolean updating;
    protected boolean dirty;

    boolean flag;
    /**
     * -1 means the box is not bound to a row.
     */
    int row;
    int textKey;

    private static final String[] STRINGS = { decode(""), decode("") };
/**
 * Creates the checkbox for a screen field.
 * @param s The screen.
 * @param name java.lang.String
 * @param textKey int
 */
public ScreenCheckBox(DScreen s,String name,int textKey)
{
	super();

	changeable = true;
	flag = false;
	row = -1;
	this.textKey = textKey;

	screen = s;

	setName(name);

	// Enter is mapped to an action name in this component's input map.
	getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),STRINGS[1]);

	addFocusListener(new DScreenFocusListener(this));
	addKeyListener(new SpaceKeyAdapter(this));
	addMouseListener(new PressFlagMouseAdapter(this));
	addItemListener(new TabAdvanceItemListener(this));

	// Writes a global UIManager default, so it affects every component that reads that key, not
	// just this box.
	UIManager.put(STRINGS[0],new ColorUIResource(Color.black));
}
/**
 * Decodes an XOR-masked string constant.
 * @param s The masked string.
 * @return The decoded string.
 */
private static String decode(String s)
{
	char[] chars = s.toCharArray();

	for (int i = 0 ; i < chars.length ; i++)
	{
		int key;

		switch (i % 5)
		{
			case 0: key = 89; break;
			case 1: key = 121; break;
			case 2: key = 42; break;
			case 3: key = 24; break;
			default: key = 67; break;
		}

		chars[i] = (char) (chars[i] ^ key);
	}

	return new String(chars).intern();
}
/**
 * {@inheritDoc}
 */
@Override
public String getText()
{
    return Text.get(textKey);
}
/**
 * {@inheritDoc}
 */
@Override
public void setSize(int w,int h)
{
	Dimension d = getPreferredSize();

	// Ignores the requested width and height and always uses the preferred size.
	super.setSize(d.width,d.height);
}
/**
 * {@inheritDoc}
 */
@Override
public void setSelected(boolean b)
{
	updating = true;

	try
	{
		super.setSelected(b);
	}
	finally
	{
		updating = false;
	}
}
/**
 * {@inheritDoc}
 */
@Override
public boolean Validate(boolean force)
{
	if (screen == null)	return true;

	DFrame f = screen.getFrame();

	if (f == null) return true;

	selected = isSelected();

	f = screen.getFrame();

	f.getRecordTree().startUpdate();

	// For a name like "Visits.done" with row 2, the record group "Visits" (the part before the
	// first dot) is switched to row 2 before storing. Both branches store and call CheckAll.
	if (row >= 0)
	{
		String name = getName();
		int p = name.indexOf('.');

		if (p > 0)
			screen.getFrame().getRecordTree().setCurrentRecord(name.substring(0,p),row);

		screen.getFrame().getRecordTree().store(getName(),selected,this);
		screen.CheckAll(this);
	}
	else
	{
		screen.getFrame().getRecordTree().store(getName(),selected,this);
		screen.CheckAll(this);
	}

	screen.getFrame().getRecordTree().endUpdate();

	return true;
}
/**
 * {@inheritDoc}
 */
@Override
public boolean setValue(RecordTree root,String cond,Calculator calc,boolean grand)
{
	Variable v	= null;

	selected = false;

	// Each load first resets enabled to the requested editability.
	setEnabled(changeable);

	if ((v = root.get(getName(),this)) != null)
	{
		selected = filled = v.isTrue();

		if (changeable && v.isReadonly()) setEnabled(false);

		setSelected(selected);

		return selected;
	}

	// With no stored value, a grand load of a new record evaluates cond. The result goes through
	// setValue(String), which sets selected and stores it.
	if (grand)
	if (cond != null)
	if (root.isNewRecord(getName()))	setValue(root,calc.eval(cond).toString());

	setSelected(selected);

	return selected;
}
/**
 * {@inheritDoc}
 */
@Override
public void setValue(RecordTree root,Variable v)
{
	setSelected(v.isTrue());
	root.store(getName(),isSelected(),this);
}
/**
 * Sets the state from a numeric string; any non-zero value selects the box.
 */
@Override
public void setValue(RecordTree root,String s)
{
    int n=0;

    // A null or non-integer string is reported and treated as 0. For example, "3" selects the box,
    // while "0" or "x" clears it.
    try	{ n = Integer.valueOf(s).intValue(); }
    catch (Exception e)	{ ErrorReport.process(e); }

    n = n != 0 ? 1 : 0;

    filled = (n & 0x01) != 0;
    selected = (n & 0x01) != 0;

    setSelected(selected);
    root.store(getName(),isSelected(),this);
}
/**
 * {@inheritDoc}
 */
@Override
public boolean isFilled()
{
	return filled;
}
/**
 * {@inheritDoc}
 */
@Override
public void setChangeable(boolean b)
{
	changeable = b;

	setEnabled(b);
}
/**
 * {@inheritDoc}
 */
@Override
public boolean isChangeable()
{
	return isEnabled();
}
/**
 * {@inheritDoc}
 */
@Override
public void setRow(int i)
{
	row = i;
}
/**
 * {@inheritDoc}
 */
@Override
public void setStyle(String s)
{
}
/**
 * {@inheritDoc}
 */
@Override
public boolean ReadList(String code,int maxVisible)
{
	return false;
}
/**
 * {@inheritDoc}
 */
@Override
public void dataChanged(String key,Variable value)
{
    // Updates only the display and filled; nothing is written back to the tree.
    setSelected(value.isTrue());
    filled = isSelected();
}
/**
 * {@inheritDoc}
 */
@Override
public void remove(RecordTree root)
{
	root.removeUser(getName(),this);
}
/**
 * {@inheritDoc}
 */
@Override
public void cleanup()
{
	screen = null;
}
}
