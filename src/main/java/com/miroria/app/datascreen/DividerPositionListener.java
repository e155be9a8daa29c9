package com.miroria.app.datascreen;

import com.miroria.api.setup.AProperties;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A divider position adapter which stores the width of the right component.
 */
class DividerPositionListener implements PropertyChangeListener {
    final DataFrame frame;
/**
 * Creates the listener.
 * @param f The data frame.
 */
DividerPositionListener(DataFrame f)
{
	super();
	frame = f;
}
/**
 * {@inheritDoc}
 */
@Override
public void propertyChange(PropertyChangeEvent p1)
{
	if (p1.getPropertyName().equals(STRINGS[1]))
	{
		Component c = frame.splitPane.getRightComponent();

		if (c == null) return;
		if (!c.isVisible()) return;

		int n = frame.splitPane.getWidth() - frame.splitPane.getDividerLocation();

		AProperties.setMachineProperty(STRINGS[0],"" + n);
	}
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
			case 0: key = 4; break;
			case 1: key = 6; break;
			case 2: key = 107; break;
			case 3: key = 40; break;
			default: key = 126; break;
		}

		chars[i] = (char) (chars[i] ^ key);
	}

	return new String(chars).intern();
}
private static final String[] STRINGS = { decode(""), decode("") };

}
