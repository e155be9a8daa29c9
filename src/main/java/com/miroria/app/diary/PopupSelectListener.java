package com.miroria.app.diary;

import com.miroria.api.controls.APopupListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

class PopupSelectListener implements APopupListener {

    final ArrayList list;
    final ActionEvent event;
    final boolean preview;
    final boolean mail;

    final DiaryExportMenu exporter;

    PopupSelectListener(DiaryExportMenu exporter, ArrayList list, ActionEvent e, boolean preview, boolean mail) {
        this.exporter = exporter;
        this.list     = list;
        event         = e;
        this.preview  = preview;
        this.mail     = mail;
    }

    /**
     * Invoked when the user selects an alternative from the popup list.
     *
     * @param selectedIndex
     *         index of the selected alternative
     *         (1 is the first alternative)
     */
    @Override
    public void select(int selectedIndex, String alternatives, boolean selected) {
        final String name = ((DiaryFileInfo) list.get(selectedIndex - 1)).file.getName();
        exporter.okListener.actionPerformed(event);
        SwingUtilities.invokeLater(new ReportTextRunnable(this, name));
    }

}
