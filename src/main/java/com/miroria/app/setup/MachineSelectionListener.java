/*
 * Rebuilds the optional rows of MachinePanel whenever the machine combo changes, then fills the
 * rows from stored machine properties. Each row (port, folder, log, type) is added only when the
 * selected USMachine supplies the matching key; otherwise it is removed. A machine whose class
 * name equals one table entry drops every optional row at once. Each exit path ends with
 * revalidate and repaint so the panel's layout matches the rows that remain.
 */
package com.miroria.app.setup;

import com.miroria.api.mdata.util.USMachine;
import com.miroria.api.setup.AProperties;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

class MachineSelectionListener implements ItemListener
{
	MachineSelectionListener(MachinePanel machinePanel) {
		super();
		this.machinePanel = machinePanel;
	}
	public void itemStateChanged(ItemEvent e) {
		USMachine machine = (USMachine)machinePanel.machineCombo.getSelectedItem();
		// This branch returns early, so none of the per-row checks below run for this machine
		// class.
		if (machine != null && machine.getClassName()!=null && machine.getClassName().equals(strings[1]))
		{
			// A blank label is placed at row 9 before the rows are removed.
			machinePanel.add(new JLabel(""),machinePanel.logCheck,9,1);
			machinePanel.remove(machinePanel.portTypeLabel);
			machinePanel.remove(machinePanel.portCombo);
			machinePanel.remove(machinePanel.statusLabel);
			machinePanel.remove(machinePanel.folderField);
			machinePanel.remove(machinePanel.logCheck);
			machinePanel.remove(machinePanel.portLabel);
			machinePanel.remove(machinePanel.typeCombo);
			machinePanel.revalidate();
			machinePanel.repaint(0);
			return;
        }
		// A null selection and a machine without a COM port key are handled alike: the port row is
		// removed.
		if (machine==null || machine.getComPort()==null)
		{
			machinePanel.remove(machinePanel.portTypeLabel);
			machinePanel.remove(machinePanel.portCombo);
		}
		else
		{
			// The port row goes at row 7; the extra blank label fills column 2 of that row.
			machinePanel.add(machinePanel.portTypeLabel,machinePanel.portCombo,7,1);
			machinePanel.add(new JLabel(" "),7,2);
			// The stored port is read under the machine's COM port key, with table entry 3 as the
			// default, and selected in the combo.
			String c = AProperties.getMachineProperty(machine.getComPort(),strings[3]);
			machinePanel.portCombo.setSelectedItem(c);
		}
		if (machine == null || machine.getFolder()==null)
		{
			machinePanel.remove(machinePanel.statusLabel);
			machinePanel.remove(machinePanel.folderField);
		}
		else
		{
			machinePanel.add(machinePanel.statusLabel,machinePanel.folderField,7,1);
			// The folder text defaults to an empty string when no value is stored.
			String c = AProperties.getMachineProperty(machine.getFolder(),"");
			machinePanel.folderField.setText(c);
		}
		if (machine==null || machine.getLog()==null)
		{
			machinePanel.remove(machinePanel.logCheck);
            // Clearing the box on removal stops a hidden checkbox from keeping the last machine's
            // state.
            machinePanel.logCheck.setSelected(false);
		}
		else
		{
			machinePanel.add(new JLabel(""),machinePanel.logCheck, 8, 1);
			String c = AProperties.getMachineProperty(machine.getLog(),strings[0]);
			// The box is checked when the stored log value, defaulting to entry 0, equals entry 2
			// ignoring case.
			machinePanel.logCheck.setSelected(c.equalsIgnoreCase(strings[2]));
		}
		// The type checks below call methods on the machine, so a null selection must return here
		// after removing the type row.
		if (machine==null)
		{
			machinePanel.remove(machinePanel.portLabel);
			machinePanel.remove(machinePanel.typeCombo);
			machinePanel.revalidate();
			machinePanel.repaint(0);
			return;
		}
		if (machine.getTypes() == null)
		{
			machinePanel.remove(machinePanel.portLabel);
			machinePanel.remove(machinePanel.typeCombo);
		}
		else
		{
			machinePanel.add(machinePanel.portLabel,machinePanel.typeCombo,6,1);
			machinePanel.add(new JLabel(" "),6,2);
			// Items are cleared before refilling, so the previous machine's types do not pile up.
			machinePanel.typeCombo.removeAllItems();
			for (int i=0;i<machine.getTypes().length;i++)
				machinePanel.typeCombo.addItem(machine.getTypes()[i]);
			String machineType = AProperties.getMachineProperty(machine.getTypeKey());
			// Both a missing value and an empty stored value fall back to the first type; only a
			// non-empty value is selected by name.
			if (machineType == null)
				machinePanel.typeCombo.setSelectedIndex(0);
			else if (machineType.length()>0)
			{
				machinePanel.typeCombo.setSelectedItem(machineType);
			}
			else
				machinePanel.typeCombo.setSelectedIndex(0);
		}
		machinePanel.revalidate();
		machinePanel.repaint(0);
	}

	final MachinePanel machinePanel;


	private static final String[] strings;

	// decodes the obfuscated string table
	static
	{
		// The table has four slots, filled in order 0 to 3 by the state held in byte0.
		String as[] = new String[4];
		int j = 0;
		byte byte0 = -1;
		String s1 = "";
		label0:
		do
		{
			byte byte1 = byte0;
			String s = s1;
			char ac[] = s.toCharArray();
			for (int k = 0; k < ac.length; k++)
			{
				int l = ac[k];
				int i1;
				switch(k % 5)
				{
				default:
					i1 = 30;
					break;

				case 0: // '\0'
					i1 = 44;
					break;

				case 1: // '\001'
					i1 = 49;
					break;

				case 2: // '\002'
					i1 = 58;
					break;

				case 3: // '\003'
					i1 = 75;
					break;
				}
				ac[k] = (char) (l ^ i1);
			}

			s1 = (new String(ac)).intern();
			switch(byte1)
			{
			default:
				as[j] = s1;
				j = 1;
				s1 = "";
				byte0 = 0;
				break;

			case 0: // '\0'
				as[j] = s1;
				j = 2;
				s1 = "";
				byte0 = 1;
				break;

			case 1: // '\001'
				as[j] = s1;
				j = 3;
				s1 = "";
				byte0 = 2;
				break;

			case 2: // '\002'
				as[j] = s1;
				strings = as;
				break label0;
			}
		} while (true);
	}
}
