/*
 * Handles mouse input on a clinic day page as a press/release pair. A press inside an
 * appointment's delete rectangle marks that appointment as pressed and stores it in the page's
 * dragged field. The following release either cancels the delete or confirms it, deletes and
 * rereads the day's appointments. With no pending delete, a release on an appointment opens it in
 * an AppointmentDialog, and a release on a slot builds a new appointment from the first free
 * interval and opens it. Every hit test uses the day range start minutes and the page width.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.Messages;
import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.GlobalStaticFields;
import com.miroria.api.diary.models.Interval;
import com.miroria.api.utils.AGlobal;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JOptionPane;

//=========================================================
// Inner class for mouse listener
//=========================================================
class ClinicPageMouseListener extends MouseAdapter {

    final ClinicPage clinicPage;


    ClinicPageMouseListener(ClinicPage clinicPage) {
        this.clinicPage = clinicPage;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Presses without this access are ignored silently; the matching release shows the
        // authentication message.
        if (!AGlobal.checkCurrentUserAccess(18)) {
            return;
        }
        Point p = e.getPoint();
        Iterator itr = clinicPage.appointments.iterator();
        // Stops at the first appointment whose delete rectangle holds the point, so overlapping
        // rectangles resolve in list order.
        while (true) {
            if (!itr.hasNext()) {
                break;
            }
            ApptData a = (ApptData)itr.next();
            Rectangle delrect = a.getDeleteRect(GlobalStaticFields.Definition.dayRange.getStart().getMinutes(), clinicPage.getWidth());
            if (delrect.contains(p)) {
                a.setDelPressed(true);
                clinicPage.dragged = a;
                clinicPage.repaint();
                break;
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Rejects the release with the last authentication message as a warning dialog, before any
        // delete, open or create.
        if (!AGlobal.checkCurrentUserAccess(18)) {
            String[] messages = AGlobal.getLastAuthenticationMessage();
            JOptionPane.showMessageDialog(AGlobal.getFrame(), messages[0], messages[1], JOptionPane.WARNING_MESSAGE);
            return;
        }
        Point p = e.getPoint();

        // A pending delete from mousePressed takes priority over opening or creating appointments.
        if (clinicPage.dragged != null) {
            Rectangle delrect = clinicPage.dragged.getDeleteRect(GlobalStaticFields.Definition.dayRange.getStart().getMinutes(), clinicPage.getWidth());
            // Releasing outside the delete rectangle cancels the delete: the pressed flag and
            // dragged are cleared and the page repaints the button unpressed.
            if (!delrect.contains(p)) {
                clinicPage.dragged.setDelPressed(false);
                clinicPage.dragged = null;
                clinicPage.repaint();
                return;
            }
            int i = Messages.yesNoDialog(clinicPage.title, DiaryFrame.getResource().getString(PROPFILE[0]));
            // A result of 0 counts as confirmation. After the delete, ApptData.read is called with
            // the page date, clinic id and this page's appointments list.
            if (i == 0) {
                clinicPage.dragged.delete();
                ApptData.read(clinicPage.date, clinicPage.clinic.getId(), clinicPage.appointments);
            }
            // dragged is cleared whether or not the user confirmed.
            clinicPage.dragged = null;
            clinicPage.repaint();
            return;
        }
        Iterator itr = clinicPage.appointments.iterator();
        while (true) {
            if (!itr.hasNext()) {
                break;
            }
            ApptData a = (ApptData)itr.next();
            // The first appointment whose rectangle holds the point is loaded with loadSQL and
            // opened. The repaint and the info update follow setVisible.
            boolean frompoint = a.getRect(GlobalStaticFields.Definition.dayRange.getStart().getMinutes(), clinicPage.getWidth()).contains(p);
            if (frompoint) {
                a.loadSQL();
                AppointmentDialog dialog = new AppointmentDialog(a);
                dialog.setVisible(true);
                clinicPage.repaint(0);
                clinicPage.dayLayer.updateInfo(clinicPage.clinic);
                return;
            }
        }
        itr = clinicPage.slots.iterator();
        // Stays true when no slot contains the point.
        boolean badSlot = true;
        while (itr.hasNext()) {
            IntervalBlock slot = (IntervalBlock)itr.next();
            Rectangle rslot = slot.getRect(GlobalStaticFields.Definition.dayRange.getStart().getMinutes(), clinicPage.getWidth());
            if (rslot.contains(p)) {
                // A shaded slot is accepted as is. An unshaded slot also needs
                // checkCurrentUserAccess(19) to pass; otherwise the warning is shown and nothing
                // is created.
                badSlot = !slot.shaded;
                if (badSlot) {
                    badSlot = !AGlobal.checkCurrentUserAccess(19);
                }
                if (badSlot) {
                    String[] messages = AGlobal.getLastAuthenticationMessage();
                    JOptionPane.showMessageDialog(AGlobal.getFrame(), messages[0], messages[1], JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Searches from the slot's start time for a free interval of the slot's height,
                // passing whether the user holds right 19. A null result means no new appointment.
                Interval free = clinicPage
                .clinic
                .getFirstFreeInterval(clinicPage.dayLayer.getStartDay(), slot.height, slot.startTime, false, AGlobal.checkCurrentUserAccess(19), -1);
                if (free == null) {
                    return;
                }
                // The new appointment takes the shorter of the slot and the free interval. For
                // example, a slot height of 30 and a free length of 20 give 20.
                int length = Math.min(free.length(), slot.height);
                // Created with id 0. It is added to the page only if getAppntId is above 0 after
                // the dialog, that is, once it has been given an id.
                ApptData a = new ApptData(0, clinicPage.clinic.getId(), clinicPage.date, free.getStart(), length, null);
                // When a record tree is set, its current record id becomes the patient id and the
                // tree reference is cleared, so it applies to this one new appointment only.
                if (clinicPage.frame.recordTree != null) {
                    int rid = clinicPage.frame.recordTree.getCurrentRecordId(PROPFILE[1]);
                    a.getPatientDetails().getPatient().setId(rid);
                    a.loadSQL();
                    clinicPage.frame.recordTree = null;
                }
                AppointmentDialog dialog = new AppointmentDialog(a);
                dialog.setVisible(true);
                boolean refresh = a.getAppntId() > 0;
                if (refresh) {
                    clinicPage.appointments.add(a);
                }
                clinicPage.repaint(0);
                clinicPage.dayLayer.updateInfo(clinicPage.clinic);
                return;
            }
        }
        // Every slot hit returns above, so badSlot is still true here and the argument is 1.
        Messages.sound(badSlot ? 1 : 0);                // not in a slot
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Only the hover item is unhighlighted, and only its rectangle is repainted.
        if (clinicPage.hoverItem == null) {
            return;
        }
        clinicPage.hoverItem.setHighlight(false);
        clinicPage.repaint(clinicPage.hoverItem.getRect(GlobalStaticFields.Definition.dayRange.getStart().getMinutes(), clinicPage.getWidth()));
        clinicPage.hoverItem = null;
    }

    // Resource keys are kept XOR-encoded
    private static String decode(String encoded) {
        // Uses the same position-cycled XOR scheme as the other listeners, with this class's own
        // five keys.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built at class load in textual order. Index 0 is the key for the delete-confirmation
     * message, and index 1 is passed to getCurrentRecordId.
     */
    private static final String[] PROPFILE = {
        decode(""), decode("")
    };
}
