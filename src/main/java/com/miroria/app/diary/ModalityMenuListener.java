/*
 * Handles the worklist button by fetching the current WorkList. If the worklist reports several
 * comma-separated modalities, a popup lists each one to pick from; otherwise the dialog queries
 * directly with the single modality string. The popup's ModalityPopupListener holds this listener
 * and the worklist, so the later choice reaches the same dialog.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.APopupMenu;
import com.miroria.api.dicom.WLFactory;
import com.miroria.api.dicom.WorkList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

class ModalityMenuListener implements ActionListener {
    final AppointmentDialog dialog;

    ModalityMenuListener(AppointmentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WorkList worklist = WLFactory.getWorkList();
        // With no worklist available, the action does nothing.
        if (worklist == null) {
            return;
        }
        String modalities = worklist.getModalities();
        // Any comma means several modalities: "CT,MR" gives two menu items, while "CT" is queried
        // at once.
        if (modalities.indexOf(',') >= 0) {
            APopupMenu popupMenu = new APopupMenu(new ModalityPopupListener(this, worklist));
            StringTokenizer st = new StringTokenizer(modalities, ",");

            while (st.hasMoreTokens()) {
                popupMenu.addItem(st.nextToken(), 0, false, false);

            }
            // The popup is anchored to the dialog's worklist button.
            popupMenu.show(dialog.worklistButton, 1);
        } else {
            dialog.queryWorkList(worklist, modalities);
        }
    }
}
