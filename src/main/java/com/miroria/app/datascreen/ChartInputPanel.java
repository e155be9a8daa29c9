package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Chart;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.GBar;
import com.miroria.api.controls.NumericTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Chart input panel.
 */
class ChartInputPanel extends JPanel {
    protected String name;

    protected Chart chart;

    protected double base;
    protected double gestation;

    protected ACheckBox checkBox = new ACheckBox();
    protected NumericTextField valueField = new NumericTextField();
    protected GBar bar = new GBar();

    final DueDateDialog dialog;
/**
 * Creates the panel for one chart.
 * @param screen The surrounding due date dialog.
 * @param id The resource id.
 * @param chart The chart.
 * @param base The base value.
 * @param gestation The gestation variable.
 */
public ChartInputPanel(DueDateDialog screen, String id, Chart chart, double base, double gestation)
{
	super();
	this.dialog = screen;

	name = id;
	this.chart = chart;
	this.base = base;
	this.gestation = gestation;

	setLayout(new FlowLayout(FlowLayout.LEADING));

	String text = DataFrame.getResource().getString(id);

    if (text == null) text = id;
    checkBox.setText(text);
    checkBox.setPreferredSize(new Dimension(120,checkBox.getPreferredSize().height));

    valueField.setText(screen.format.format(base));
    valueField.setColumns(4);
    valueField.setEditable(false);
    valueField.setBackground(Color.white);

    bar.setPreferredSize(new Dimension(100,20));

    add(checkBox);
    add(valueField);
    add(bar);

    if (screen.periodCheckBox != null) checkBox.addActionListener(new ClearCheckBoxesListener(this,screen));

	if (screen.periodCheckBox != null) return;

	Variable v = screen.records.get(KEY_PREFIX + id, null);
	if (v != null && v.isTrue()) checkBox.setSelected(true);

	checkBox.addActionListener(new ClearCheckBoxesListener(this,screen));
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
			case 0: key = 102; break;
			case 1: key = 67; break;
			case 2: key = 4; break;
			case 3: key = 79; break;
			default: key = 89; break;
		}

		chars[i] = (char) (chars[i] ^ key);
	}

	return new String(chars).intern();
}
/**
 * Update bar and value.
 * @param value The value.
 */
public void update(double value)
{
	if (chart == null)
		return;

	double delta = chart.Delta(value,base,dialog.records.getCalculator());

	bar.setDelta(delta);
}
/**
 * Returns the gestation.
 * @return The gestation.
 */
public double getGestation()
{
	if (!checkBox.isSelected())
		return 0.0;

	return gestation;
}
/**
 * Resets the chart input panel.
 */
public void reset()
{
	checkBox.setSelected(false);
}
/**
 * Determines whether the check box has selection status or not.
 * @return True if selected.
 */
public boolean isSelected()
{
	return checkBox.isSelected();
}
/**
 * Returns the name of this panel.
 * @return The name of the panel.
 */
@Override
public String getName()
{
	return name;
}
private static final String KEY_PREFIX = decode("");
}
