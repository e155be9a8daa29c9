/*
 * Shows or hides the code and enabled row of MachinePanel when the host-system combo changes.
 * Choices equal to one localized resource string, equal to one table entry, or starting with one
 * of three table prefixes hide the row. Any other choice shows the row and fills it from
 * AProperties. The saveCheck box decides the source: unchecked reads the machine property, checked
 * reads the general property. The save box itself is hidden only for the localized choice, and the
 * configure button is refreshed before the panel is laid out again.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.ACheckBox;
import com.miroria.api.setup.AProperties;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ModeSelectionListener implements ItemListener {


	ModeSelectionListener(MachinePanel machinePanel) {
		super();
		this.machinePanel = machinePanel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		String value = (String)machinePanel.hostSystemCombo.getSelectedItem();
		// The localized match ignores case, while the other tests compare the selected text
		// exactly.
		if (value.equalsIgnoreCase(SetupDialog.getResource().getString(strings[8])) ||
			value.startsWith(strings[0]) ||
			value.equals(strings[7]) ||
			value.startsWith(strings[3]) ||
			value.startsWith(strings[5]))
		{
			machinePanel.remove(machinePanel.infoLabel);
			machinePanel.remove(machinePanel.codeField);
			machinePanel.remove(machinePanel.enabledCheck);
		}
		else
			{
				// The row sits at row 14, with the label and field in column 1 and the checkbox in
				// column 2.
				machinePanel.add(machinePanel.infoLabel, machinePanel.codeField, 14, 1);
				machinePanel.add(machinePanel.enabledCheck, 14, 2);
				ACheckBox checkbox = machinePanel.saveCheck;
				// Both branches read the same keys (entries 6 and 4) with the same defaults and
				// differ only in which store is read.
				if (!checkbox.isSelected())
				{
					machinePanel.codeField.setText(AProperties.getMachineProperty(strings[6],""));
					// The box is checked when the stored value, defaulting to entry 2, equals
					// entry 1 ignoring case.
					machinePanel.enabledCheck.setSelected(AProperties.getMachineProperty(strings[4],strings[2]).equalsIgnoreCase(strings[1]));
				}
				else
				{
					machinePanel.codeField.setText(AProperties.get(strings[6],""));
					machinePanel.enabledCheck.setSelected(AProperties.get(strings[4],strings[2]).equalsIgnoreCase(strings[1]));
				}
			}
		// Uses the same localized comparison as the hide test, so the save box vanishes exactly
		// for that one choice.
		machinePanel.saveCheck.setVisible(!value.equalsIgnoreCase(SetupDialog.getResource().getString(strings[8])));
		machinePanel.updateConfigureButton();
		machinePanel.revalidate();
		machinePanel.repaint(0);
	}

	final MachinePanel machinePanel;

	private static final String[] strings;

	// decodes the obfuscated string table
	static
	{
		// Nine slots are filled in order, one per loop pass, before the array is published.
		String as[] = new String[9];
		int i = 0;
		byte byte0 = -1;
		String s1 = "";
		label0:
		do
		{
			byte byte1 = byte0;
			String s = s1;
			char ac[] = s.toCharArray();
			for (int j = 0; j < ac.length; j++)
			{
				int k = ac[j];
				int l;
				switch(j % 5)
				{
				default:
					l = 15;
					break;

				case 0: // '\0'
					l = 87;
					break;

				case 1: // '\001'
					l = 51;
					break;

				case 2: // '\002'
					l = 8;
					break;

				case 3: // '\003'
					l = 100;
					break;
				}
				ac[j] = (char) (k ^ l);
			}

			s1 = (new String(ac)).intern();
			switch(byte1)
			{
			default:
				as[i] = s1;
				i = 1;
				s1 = "";
				byte0 = 0;
				break;

			case 0: // '\0'
				as[i] = s1;
				i = 2;
				s1 = "";
				byte0 = 1;
				break;

			case 1: // '\001'
				as[i] = s1;
				i = 3;
				s1 = "";
				byte0 = 2;
				break;

			case 2: // '\002'
				as[i] = s1;
				i = 4;
				s1 = "";
				byte0 = 3;
				break;

			case 3: // '\003'
				as[i] = s1;
				i = 5;
				s1 = "";
				byte0 = 4;
				break;

			case 4: // '\004'
				as[i] = s1;
				i = 6;
				s1 = "";
				byte0 = 5;
				break;

			case 5: // '\005'
				as[i] = s1;
				i = 7;
				s1 = "";
				byte0 = 6;
				break;

			case 6: // '\006'
				as[i] = s1;
				i = 8;
				s1 = "";
				byte0 = 7;
				break;

			case 7: // '\007'
				as[i] = s1;
				strings = as;
				break label0;
			}
		} while (true);
	}
}
