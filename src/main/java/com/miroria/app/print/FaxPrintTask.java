/*
 * Sends faxes in the background, one for each dialog row whose text field is not empty, using the
 * document at the same index in the dialog's items list and that row's text as the fax target. A
 * null result from printFax marks the row pending; any other result marks it done, shows the
 * result and clears the dialog's started flag. Afterwards the first two control-panel buttons are
 * re-enabled and the progress bar is set.
 */
package com.miroria.app.print;

import com.miroria.api.controls.AButton;
import com.miroria.api.print.framework.PFDocument;
import com.miroria.api.setup.AProperties;

import javax.swing.SwingWorker;

class FaxPrintTask extends SwingWorker<Object, Void> {
    final FaxDialog faxDialog;
    private static final String countKey = "";

    FaxPrintTask(FaxDialog faxDialog) {
        this.faxDialog = faxDialog;
    }

    @Override
    public Object doInBackground() {
        int i, j;

        // The stored value is cleared while sending and restored afterwards
        j = AProperties.getInt(countKey, 0);
        AProperties.set(countKey, "");
        AProperties.save();
        // textFields and items are read by the same index, so items needs an entry for every row
        // with text.
        for (i = 0; i < faxDialog.textFields.length; i++) {
            if (faxDialog.textFields[i].getText().length() > 0) {
                PFDocument doc = (PFDocument) faxDialog.items.get(i);
                // Progress starts again from zero for each document sent.
                faxDialog.progressBar.setValue(0);
                faxDialog.progressCount = 0;
                String status = doc.printFax(faxDialog.textFields[i].getText(), faxDialog);
                if (status == null) {
                    faxDialog.statusLabels[i].setIcon(faxDialog.pendingIcon);
                    faxDialog.statusLabels[i].setText("");
                } else {
                    faxDialog.statusLabels[i].setIcon(faxDialog.doneIcon);
                    faxDialog.statusLabels[i].setText(status);
                    faxDialog.started = false;
                }
            }
        }
        ((AButton) faxDialog.getControlPanel().getComponent(0)).setEnabled(true);
        ((AButton) faxDialog.getControlPanel().getComponent(1)).setEnabled(true);
        // The bar shows 6 only if no row returned a status and started was already true; otherwise
        // it shows 0.
        faxDialog.progressBar.setValue(faxDialog.started ? 6 : 0);
        AProperties.set(countKey, "" + j);
        AProperties.save();
        return null;
    }
}
