package com.miroria.app.configuration;

import com.miroria.api.data.Text;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The fields of the configured case type as labels; a click on one selects it
 * in its screen, which opens the field's editor.
 */
@SuppressWarnings("serial")
class ConfigPanel extends JPanel
{
	static int panelWidth = 600;

	/** The screen that opens the editor of a selected item and scrolls on a drag. */
	ConfigScreen selector;
	int selectedIndex;
	final JTabbedPane tabs = new JTabbedPane();
	final ItemList itemLookup = new ItemList(this);
	int dragY;
	boolean updating;
	/** The block of the fields shown, the field id of their user settings. */
	int validationContext;
	private ConfigScreen frame;

	ConfigPanel(ConfigScreen screen)
	{
		super(new GridLayout(0, 1, 4, 4));
		frame = screen;
		selector = screen;
		addMouseListener(new DragStartAdapter(this));
		addMouseMotionListener(new DragMotionAdapter(this));
	}

	ConfigScreen getFrame()
	{
		return frame;
	}

	void setFrame(ConfigScreen screen)
	{
		frame = screen;
		selector = screen;
	}

	/** Adds the field of the given name (table.column) with the text of the given dna. */
	void addField(String name, int dna)
	{
		TextItemLabel label = new TextItemLabel(this, dna);
		itemLookup.addComponent(new ValidatedField(this, label, Text.get(dna), dna, label, null, null), name);
		label.addMouseListener(new ItemSelectAdapter(this));
		add(label);
	}

	/** Shows the new text of the given dna on the labels and check boxes that show it. */
	void updateText(int dna)
	{
		for(Component comp: getComponents())
		{
			if(comp instanceof TextItemLabel)
			{
				((TextItemLabel)comp).updateText(dna);
			}
			else if(comp instanceof LabeledCheckBox)
			{
				((LabeledCheckBox)comp).updateText(dna);
			}
		}
	}
}
