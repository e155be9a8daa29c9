/*
 * Opens the diary setup dialog for the selected clinic page, but only after the current user
 * passes the access check. When the dialog reports a change, the time range is reloaded and the
 * tab or column layout is rebuilt for the current view. Then the date display is updated and the
 * frame is repainted.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.Clinic;
import com.miroria.api.utils.AGlobal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class DiarySetupAction implements ActionListener {

    final DiaryFrame frame;

    private static final String defaultMode() {
        return "".intern();
    }

    DiarySetupAction(DiaryFrame _frame) {
        frame = _frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!AGlobal.checkCurrentUserAccess(20)) {
            String msg[] = AGlobal.getLastAuthenticationMessage();
            // The message text comes from msg[0] and the dialog title from msg[1].
            JOptionPane.showMessageDialog(AGlobal.getFrame(), msg[0], msg[1], JOptionPane.WARNING_MESSAGE);
        } else {
            // With no selected page, the setup dialog receives a null clinic.
            Clinic clinic = null;
            ClinicPage page = frame.selectedPage();
            if (page != null)
                clinic = page.getClinic();

            DiarySetup setup = new DiarySetup(clinic, frame.calendar.getTime(), frame.dayLayer);
            setup.setVisible(true);

            // getStat is read after setVisible returns, and only a result of 1 counts as a change;
            // any other result leaves the frame untouched.
            boolean changed = (setup.getStat() == 1);
            if (changed) {
                frame.loadTimeRange();

                // Rebuild the layout for the current view.
                if (frame.currentView.equals(DiarySetupAction.defaultMode()))
                    frame.populateTabs();
                else
                    frame.populateColumns();

                frame.updateDate();
                frame.repaint();
            }
        }
    }
}
