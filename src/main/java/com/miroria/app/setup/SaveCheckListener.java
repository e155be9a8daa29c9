/*
 * Confirms, then loads the stored configuration of the chosen host system into the machine panel's
 * settings. It acts only while SetupDialog.initCount is zero and the host system is ready and
 * configurable. The question's text depends on the save tick, which also picks global or
 * machine-specific storage. The message and title keys sit in strings, restored once when the
 * class loads.
 */
package com.miroria.app.setup;

import com.miroria.api.utils.AGlobal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class SaveCheckListener implements ActionListener {
    final MachinePanel machinePanel;
    /**
     * Three resource keys: two alternative messages, chosen by the save tick, and the dialog
     * title.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Stored strings are XOR-scrambled with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters: index 7 gives 7 % 5 = 2, so key 46.
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned so that equal keys share one String instance.
        return new String(chars).intern();
    }

    SaveCheckListener(MachinePanel panel) {
        this.machinePanel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        boolean flag = this.machinePanel.hostSystemReady();
        if (SetupDialog.initCount == 0) {
            if (flag) {
                // Asked only when the host system is ready, so canConfigure is never called for
                // one that is not.
                flag = AGlobal.getHostSystem().canConfigure();
            }

            if (flag) {
                int option = JOptionPane.showConfirmDialog(
                    this.machinePanel,
                    this.machinePanel.saveCheck.isSelected()
                        ? SetupDialog.getResource().getString(strings[0])
                        : SetupDialog.getResource().getString(strings[1]),
                    SetupDialog.getResource().getString(strings[2]),
                    JOptionPane.YES_NO_OPTION
                );
                // Checked again once the modal question returns, so the load is skipped if
                // initCount is no longer zero by then.
                if (SetupDialog.initCount == 0) {
                    if (option == JOptionPane.YES_OPTION) {
                        // The settings are cleared before the stored text is read into them, so
                        // with nothing stored under the key they end up empty.
                        HostSystemFunctionality.loadHostSystemConfigurations(
                            (String)this.machinePanel.hostSystemCombo.getSelectedItem(),
                            AGlobal.getHostSystem(),
                            this.machinePanel.settings,
                            this.machinePanel.saveCheck.isSelected()
                        );
                    }
                }
            }
        }
    }
}
