/*
 * Replaces the configuration panel shown in a LabPanel whenever its interface combo changes. The
 * previous delegate's panel is removed and the delegate cleared before a new Configurable is
 * built. Items below the size of configsList are looked up by their text and instantiated by
 * reflection, while LabInterfaceContainer items supply their own configurator. The new panel is
 * then added, oriented, and the LabPanel is laid out again.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.Configurable;
import com.miroria.api.utils.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

class ConfiguratorSelectListener implements ActionListener
{
    final LabPanel labPanel;
    /**
     * Maps combo item text to a Class whose no-argument constructor yields a Configurable.
     */
    final LinkedHashMap configsList;

    private static final String layoutConstraint = "".intern();


    ConfiguratorSelectListener(LabPanel labPanel, LinkedHashMap configsList)
    {
        this.labPanel = labPanel;
        this.configsList = configsList;
    }


    @Override
	public void actionPerformed(ActionEvent e)
    {
		if (labPanel.delegate != null)
			labPanel.remove(labPanel.delegate.getConfigurationPanel());
		labPanel.delegate = null;

		String selected;
        int comboIndex = labPanel.interfaceCombo.getSelectedIndex();
        try
        {
            // The first configsList.size() combo entries are assumed to be the map's keys; later
            // entries are handled as containers.
            if (comboIndex < configsList.size())
            {
                selected = labPanel.interfaceCombo.getSelectedItem().toString();
                Class configClass = (Class) configsList.get(selected);
                labPanel.delegate = (Configurable) configClass.newInstance();
            }
	        else if (labPanel.interfaceCombo.getSelectedItem() instanceof LabInterfaceContainer)
	            labPanel.delegate = ((LabInterfaceContainer) labPanel.interfaceCombo.getSelectedItem()).createInstance().getConfigurator();

			if (labPanel.delegate != null)
            {
                labPanel.add(labPanel.delegate.getConfigurationPanel(), layoutConstraint);
	            Lang.setOrientation(labPanel.delegate.getConfigurationPanel());
            }
		}
		catch (Throwable t)
		{
            t.printStackTrace();
		}
        labPanel.revalidate();
        labPanel.repaint(0L);
    }

}
