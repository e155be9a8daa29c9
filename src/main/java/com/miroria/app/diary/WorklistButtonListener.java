/*
 * Gets the worklist from WLFactory and passes it, with one modality, to the clinic page's worklist
 * method. It does so directly when the modality string holds no comma, and otherwise through a
 * popup menu of the comma-separated parts shown under the button.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.APopupMenu;
import com.miroria.api.dicom.WLFactory;
import com.miroria.api.dicom.WorkList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

/** Sends the day's appointments of a clinic to the modality worklist, asking for the modality when there are several. */
class WorklistButtonListener implements ActionListener {
    final DiaryButton button;
    final DiaryFrame frame;
    final ClinicPage page;

    WorklistButtonListener(DiaryButton button, DiaryFrame frame, ClinicPage page) {
        this.button = button;
        this.frame = frame;
        this.page = page;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WorkList worklist = WLFactory.getWorkList();
        // Without a worklist, the button does nothing.
        if (worklist == null) {
            return;
        }
        String modalities = worklist.getModalities();
        if (modalities.indexOf(',') < 0) {
            page.worklist(worklist, modalities);
            return;
        }
        // The chosen item's text is the modality; for "A,B" the menu offers A and B.
        APopupMenu menu = new APopupMenu((index, text, newItem) -> page.worklist(worklist, text));
        StringTokenizer tokens = new StringTokenizer(modalities, ",");
        while (tokens.hasMoreTokens()) {
            menu.addItem(tokens.nextToken(), 0, false, false);
        }
        menu.show(button, 1);
    }
}
