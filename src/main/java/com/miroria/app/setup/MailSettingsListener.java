/*
 * Opens the mail settings dialog when an action fires. The dialog is built from the parent panel's
 * u field and from a string fetched from the localized Resource bundle, using a key that decrypt
 * produces when the class loads.
 */
package com.miroria.app.setup;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.app.setup.resource.Resource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

class MailSettingsListener implements ActionListener {
    final AdministratorPanel panel;
    
    // Encoded resource key
    private static final String resourceKey = decrypt("");
    
    MailSettingsListener(AdministratorPanel parent) {
        panel = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The bundle is looked up again on every action with the current locale, so a locale
        // change takes effect on the next action. The cast throws ClassCastException if the bundle
        // is not an AResource.
        AResource resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(),
            Lang.getCurrentLocale());
        MailSettingsDlg dlg = new MailSettingsDlg(panel.u, 
            resource.getString(resourceKey));
        // Each action creates a new dialog, and this listener keeps no reference to it.
        dlg.setVisible(true);
    }
    
    /**
     * Uses the same per-index XOR as the other setup listeners, but with keys 22, 101, 47, 10, 126
     * cycling every five chars. For example, index 5 uses 22 again.
     */
    private static String decrypt(String s) {
        char[] data = s.toCharArray();
        int length = data.length;
        int i = 0;
        while (i < length) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 22;
                    break;
                case 1:
                    k = 101;
                    break;
                case 2:
                    k = 47;
                    break;
                case 3:
                    k = 10;
                    break;
                default:
                    k = 126;
                    break;
            }
            data[i] ^= k;
            i++;
        }
        return new String(data).intern();
    }
}
