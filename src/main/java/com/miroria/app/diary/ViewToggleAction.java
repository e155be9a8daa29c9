package com.miroria.app.diary;

import com.miroria.api.setup.AProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewToggleAction implements ActionListener {

    final DiaryFrame frame;

    private static final String[] strings() {
        String[] ret = new String[5];
        ret[0] = "";
        ret[1] = "";
        ret[2] = "";
        ret[3] = "";
        ret[4] = "";
        return ret;
    }

    ViewToggleAction(DiaryFrame _frame) {
        frame = _frame;
    }

    // (1) Flips between the two views and stores the choice
    // (2) Updates the layout, which is going to show a different card (view)
    // (3) Makes sure the selected tab gets the focus
    @Override
    public void actionPerformed(ActionEvent e) {
        String[] strings = ViewToggleAction.strings();
        if (frame.currentView.equals(strings[1])) {
            frame.currentView = strings[2];
            frame.toggleViewButton.setIcon(frame.listIcon);
            AProperties.set(strings[3], strings[4]);
            frame.populateColumns();
        } else {
            frame.currentView = strings[1];
            frame.toggleViewButton.setIcon(frame.calendarIcon);
            AProperties.set(strings[3], strings[0]);
            frame.populateTabs();
        }
        frame.updateDate();
        frame.cardLayout.show(frame.cardPanel, frame.currentView);
        ClinicPage selPage = frame.selectedPage();
        if (selPage != null) {
            selPage.requestFocus();
        }

    }
}
