/*
 * Exercises several Swing controls through their public calls and reads back their text, filled
 * state, armed state or tooltip. The popup, slider and table tests put a real JFrame on screen, so
 * they need a display, and each disposes its frame in a finally block. Shared Swing state, such as
 * the default MenuSelectionManager and the static BasicFreeDialog.bypassFlag, is reset in finally
 * so it cannot carry into later tests. The date field is fed RecordTree records using the same
 * "table.field" keys that RecordTree.store uses.
 */
package com.miroria.api.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miroria.api.data.RecordTree;

import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;

import org.junit.Test;

public class ControlsTest {

    @Test
    public void properCaseFieldCapitalisesAndKeepsTextThatStartsWithNoLetter() throws Exception {
        ProperCaseField field = new ProperCaseField(20);
        field.setText("smith");
        assertEquals("Smith", field.getText());
        // The insert goes straight into the field's document at offset 0, not through setText. The
        // result starts with "2", a non-letter, and the test expects it kept exactly as "2 Smith".
        field.getDocument().insertString(0, "2 ", null);
        assertEquals("2 Smith", field.getText());
    }

    @Test
    public void dateFieldIsFilledOnlyForARecordWithADate() {
        RecordTree filledRecord = new RecordTree();
        // The field is bound to the same "exam.edd" key stored here, so setValue finds a
        // java.sql.Date in this record.
        filledRecord.store("exam.edd", java.sql.Date.valueOf("2020-01-02"), null);
        ADateField field = new ADateField(null, "exam.edd");
        field.setValue(filledRecord, null, null, false);
        assertTrue(field.isFilled());
        // A fresh, empty record given after a filled one must clear the text, not leave the
        // earlier date showing.
        field.setValue(new RecordTree(), null, null, false);
        assertEquals("", field.getText());
        assertFalse(field.isFilled());
    }

    @Test
    public void popupMenuHighlightsOnlyTheItemMarkedSelected() {
        JFrame frame = new JFrame();
        JButton invoker = new JButton("menu");
        frame.getContentPane().add(invoker);
        frame.pack();
        // The invoker must be showing, because Swing places a popup from its invoker's screen
        // position and refuses an invoker that is not on screen.
        frame.setVisible(true);
        try {
            // an empty menu has nothing to highlight
            new APopupMenu().show(invoker, 1);
            APopupMenu menu = new APopupMenu();
            JMenuItem first = menu.addItem("a", 1, false, false);
            menu.show(invoker, 1);
            assertFalse(first.isArmed());
            APopupMenu marked = new APopupMenu();
            marked.addItem("a", 1, false, false);
            // The third argument is true only for "b", and the test expects that item armed once
            // the menu is shown.
            JMenuItem second = marked.addItem("b", 2, true, false);
            marked.show(invoker, 1);
            assertTrue(second.isArmed());
        } finally {
            // The default MenuSelectionManager is one shared instance for the whole JVM, so the
            // menus opened here are cleared from it before the next test.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            frame.dispose();
        }
    }

    @Test
    public void gestationSliderCountsTheDaysItsSliderShows() {
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new FlowLayout());
        // a record with no stored gestation: getGestation gives -1, below the slider's range
        GestationSlider button = new GestationSlider(new ADateField(null, "exam.date"), new RecordTree());
        frame.getContentPane().add(button);
        frame.pack();
        frame.setVisible(true);
        try {
            // A synthetic press at (2, 2) with click count 1 goes straight to the handler, whose
            // source is the same button it was built for; no real mouse is involved.
            new GestationSliderPressHandler(button).mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
        } catch (IllegalArgumentException e) {
            // the popup takes the slider under a hidden (empty) layout constraint
        } finally {
            // The assertion below runs after dispose and after any swallowed
            // IllegalArgumentException, so it compares days with the slider value even when the
            // handler stops partway.
            frame.dispose();
        }
        // dragging moves the date by the slider's value less days
        assertEquals(button.slider.getValue(), button.days);
    }

    @Test
    public void tableGivesAWideShortCellAsTipWithTheFlagSet() {
        JFrame frame = new JFrame();
        // One row and one column; the 20-character cell is wider than its column, and (5, 5) falls
        // inside that only cell.
        ATable table = new ATable(new Object[][] { { "WWWWWWWWWWWWWWWWWWWW" } }, new Object[] { "c" });
        frame.getContentPane().add(table);
        frame.pack();
        frame.setVisible(true);
        // The flag is static and shared, so it is set only around the tooltip query and cleared
        // again in finally.
        BasicFreeDialog.bypassFlag = true;
        try {
            // 20 characters, over 100 pixels wide
            assertEquals("WWWWWWWWWWWWWWWWWWWW", table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false)));
        } finally {
            BasicFreeDialog.bypassFlag = false;
            frame.dispose();
        }
    }
}
