package com.miroria.api.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        field.getDocument().insertString(0, "2 ", null);
        assertEquals("2 Smith", field.getText());
    }

    @Test
    public void popupMenuHighlightsOnlyTheItemMarkedSelected() {
        JFrame frame = new JFrame();
        JButton invoker = new JButton("menu");
        frame.getContentPane().add(invoker);
        frame.pack();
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
            JMenuItem second = marked.addItem("b", 2, true, false);
            marked.show(invoker, 1);
            assertTrue(second.isArmed());
        } finally {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            frame.dispose();
        }
    }
}
