/*
 * Steps a ConfigDialog back one page through showPage. With ConfigScreen.flag at zero, a dialog
 * already on page 0 is left alone, while page 3 goes to page 2.
 */
package com.miroria.app.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousPageListener
implements ActionListener {
    final ConfigDialog dialog;

    PreviousPageListener(ConfigDialog configDialog) {
        this.dialog = configDialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        ConfigDialog configDialog = this.dialog;
        if (ConfigScreen.flag == 0) {
            if (configDialog.page < 1) {
                return;
            }
            configDialog = this.dialog;
        }
        configDialog.showPage(this.dialog.page - 1);
    }
}
