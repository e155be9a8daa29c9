package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.setup.AProperties;

import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The page tab of the setup: the four page margins of printing, shown in
 * inches or centimetres (UnitSelectionListener converts them) and stored in
 * centimetres, and the advanced options.
 */
class ConnectionPanel extends JPanel
{
	static final String[] MARGIN_KEYS = { "Print.Margin.Top", "Print.Margin.Bottom", "Print.Margin.Left",
			"Print.Margin.Right" };
	static final String[] MARGIN_NAMES = { "Top", "Bottom", "Left", "Right" };
	static final String UNIT_KEY = "Print.Margin.Unit";
	static final double DEFAULT_MARGIN = 1.0;

	final SetupDialog dialog;
	final AComboBox unitCombo = new AComboBox(new Object[] { "inch", "cm" });
	final JLabel[] unitLabels = new JLabel[4];
	final NumericTextField[] valueFields = new NumericTextField[4];
	int previousIndex = -1;

	ConnectionPanel(SetupDialog dialog)
	{
		super(new GridLayout(0, 3, 4, 4));
		this.dialog = dialog;
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(new JLabel("Unit"));
		add(unitCombo);
		AButton advancedButton = new AButton("Advanced...");
		advancedButton.addActionListener(new AdvancedOptionsListener(this, dialog));
		add(advancedButton);
		for(int index = 0; index < 4; index++)
		{
			valueFields[index] = new NumericTextField(6, new DecimalFormat("0.00"));
			unitLabels[index] = new JLabel();
			add(new JLabel(MARGIN_NAMES[index]));
			add(valueFields[index]);
			add(unitLabels[index]);
			valueFields[index].setValue(readMargin(index));
		}
		unitCombo.addActionListener(new UnitSelectionListener(this));
		// the fields hold centimetres now; the listener converts them to the stored unit
		unitCombo.setSelectedIndex(1);
		unitCombo.setSelectedIndex(Math.max(0, Math.min(1, AProperties.getInt(UNIT_KEY, 1))));
	}

	private static double readMargin(int index)
	{
		String value = AProperties.get(MARGIN_KEYS[index]);
		try
		{
			return value == null ? DEFAULT_MARGIN : Double.parseDouble(value);
		}
		catch(NumberFormatException ex)
		{
			return DEFAULT_MARGIN;
		}
	}

	/** Stores the margins in centimetres and the unit shown. */
	void save()
	{
		for(int index = 0; index < 4; index++)
		{
			try
			{
				double value = valueFields[index].getDoubleValue();
				if(unitCombo.getSelectedIndex() == 0)
				{
					value = value * 2.54;
				}
				AProperties.set(MARGIN_KEYS[index], Double.toString(value));
			}
			catch(ParseException ex)
			{
				// an empty field keeps the stored margin
			}
		}
		AProperties.set(UNIT_KEY, Integer.toString(unitCombo.getSelectedIndex()));
	}
}
