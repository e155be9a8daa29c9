package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.setup.AProperties;
import com.miroria.app.plist.HISFactory;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The patient list tab of the setup: the hospital information system
 * interface that the patient list uses, and its configuration.
 */
class PListPanel extends JPanel
{
	/** The property HISFactory.getInterface reads. */
	static final String HIS_CLASS_KEY = "System.HIS.Class";

	final AComboBox hisComboBox = new AComboBox();
	/** The interface choice; the same combo as hisComboBox. */
	final AComboBox interfaceCombo = hisComboBox;
	/** The configure button, enabled for an interface. */
	final JComponent interfaceOptionsControl;

	PListPanel()
	{
		super(new FlowLayout(FlowLayout.LEADING));
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		hisComboBox.addItem("-");
		String current = AProperties.get(HIS_CLASS_KEY);
		for(HISFactory.HISInterfaceHolder holder: HISFactory.getList())
		{
			hisComboBox.addItem(holder);
			if(holder.toHashString().equals(current))
			{
				hisComboBox.setSelectedItem(holder);
			}
		}
		AButton configureButton = new AButton("Configure...");
		configureButton.addActionListener(new ConfigureHisListener(this));
		interfaceOptionsControl = configureButton;
		interfaceCombo.addItemListener(new InterfaceSelectionListener(this));
		configureButton.setEnabled(hisComboBox.getSelectedItem() instanceof HISFactory.HISInterfaceHolder);
		add(new JLabel("Interface"));
		add(hisComboBox);
		add(configureButton);
	}

	/** Stores the interface chosen, or none. */
	void save()
	{
		Object selected = hisComboBox.getSelectedItem();
		if(selected instanceof HISFactory.HISInterfaceHolder)
		{
			AProperties.set(HIS_CLASS_KEY, ((HISFactory.HISInterfaceHolder)selected).toHashString());
		}
		else
		{
			AProperties.remove(HIS_CLASS_KEY);
		}
	}
}
