/*
 * Lets the user pick a lab interface from one combo box that lists the built-in types first and
 * then the latest plugin modules found by PluginManager, and it keeps that choice in a single
 * property. A built-in entry is stored as its one-based position and a plugin entry as its
 * pluginId. Loading and saving therefore rely on the built-ins taking every index below the size
 * of the built-in map. The panel serves as its own configuration panel, and save also runs a
 * delegate when one is set.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.framework.Configurable;
import com.miroria.api.framework.plugin.PluginContainer;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.Lang;
import com.miroria.app.alist.PluginManager;
import com.miroria.app.datascreen.LabInterfaceFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabPanel extends JPanel implements Configurable {

    /**
     * Holds the built-in type names as Strings, followed by LabInterfaceContainer items.
     */
    AComboBox interfaceCombo = new AComboBox();
    Configurable delegate;
    JPanel selectionPanel = new JPanel();

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // strings are stored XOR-obfuscated with a five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    LabPanel() {
        setLayout(new BorderLayout());
        add(selectionPanel, strings[3]);
        selectionPanel.add(new JLabel(SetupDialog.getResource().getString(strings[4])));

        selectionPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

        selectionPanel.add(interfaceCombo);
        populateTypes();
        //Standard interfaces
        LinkedHashMap handlerMap = LabInterfaceFactory.getInbuiltLabInterfaceTypes();

        // The listener is attached before selectSavedType, so restoring the stored selection fires
        // it too.
        interfaceCombo.addActionListener(new ConfiguratorSelectListener(this,handlerMap));

        selectSavedType();

        Lang.setOrientation(this);
    }

    private void populateTypes() {
        // Iterating the LinkedHashMap keys keeps the built-in order fixed, and the index-based
        // save depends on that order.
        for (String tp : LabInterfaceFactory.getInbuiltLabInterfaceTypes().keySet()) {
            interfaceCombo.addItem(tp);
        }
        HashMap store = PluginManager.getPluginManager().findLatestModules(strings[2]);
        // A null map or null entries add no plugin items.
        if (store != null) {
            for (Object o : store.values()) {
                PluginContainer container = (PluginContainer) o;
                if (container != null) {
                    interfaceCombo.addItem(new LabInterfaceContainer(container));
                }
            }
        }
    }

    void selectSavedType() {
        LinkedHashMap handlerMap = LabInterfaceFactory.getInbuiltLabInterfaceTypes();
        Integer selectedIndex =null;
        String labId = AProperties.get(strings[1],null);
        try {
            // A numeric value becomes a zero-based index; for example, a stored 3 selects index 2.
            // A missing value reaches Integer.valueOf as null, which throws NumberFormatException
            // and lands in the catch.
            selectedIndex = Integer.valueOf(labId)-1;
        } catch (NumberFormatException e) {
            MiroriaLogger.log(Level.FINEST, strings[0]+labId);
        }

        // This is non-null only when parsing succeeded.
        if (selectedIndex instanceof Integer) {
            // A stored 0 gives -1, which clears the selection. Any index beyond the built-in
            // entries also clears it rather than picking a plugin.
            if ((selectedIndex >= -1) && selectedIndex < handlerMap.size()) {
                interfaceCombo.setSelectedIndex(selectedIndex);
            } else {
                interfaceCombo.setSelectedIndex(-1); // Should this rather be red = wrong index
            }
        } else if (labId != null) {
            // A non-numeric value is taken as a pluginId, and the id-only container matches a
            // listed plugin through LabInterfaceContainer.equals.
            interfaceCombo.setSelectedItem(new LabInterfaceContainer(labId));
        }
    }

    @Override
    public JPanel getConfigurationPanel() {
        return this;
    }

    @Override
    public boolean save() {
        LinkedHashMap handlerMap = LabInterfaceFactory.getInbuiltLabInterfaceTypes();
        int index = interfaceCombo.getSelectedIndex();
        // No selection gives -1, which is saved as 0 and restored later as no selection.
        if (index < handlerMap.size()) {
            AProperties.set(strings[1], ""+ (index+1));
        } else {
            if(interfaceCombo.getSelectedItem() instanceof LabInterfaceContainer) {
                String labId=((LabInterfaceContainer)interfaceCombo.getSelectedItem()).container.descriptor.pluginId;
                AProperties.set(strings[1], labId);
            }
        }
        // Without a delegate, the save counts as successful.
        return delegate == null || delegate.save();
    }
}
