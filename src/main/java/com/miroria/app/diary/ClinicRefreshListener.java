package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Reloads a clinic page's appointments, which other users may change, unless one is being dragged. */
class ClinicRefreshListener implements ActionListener {
    final ClinicPage page;

    ClinicRefreshListener(ClinicPage page) {
        this.page = page;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (page.dragged == null && page.date != null && page.isShowing()) {
            page.updateAppts();
        }
    }
}
