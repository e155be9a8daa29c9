package org.hs.formlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class FormPanelTest {

    /** A field of fixed sizes (it may shrink to half its width), so that the test needs no fonts. */
    private static Component box(int w, int h) {
        JPanel p = new JPanel();
        p.setMinimumSize(new Dimension(w / 2, h));
        p.setPreferredSize(new Dimension(w, h));
        p.setMaximumSize(new Dimension(w, h));
        return p;
    }

    private static JLabel label(int w, int h) {
        JLabel l = new JLabel();
        l.setPreferredSize(new Dimension(w, h));
        l.setMinimumSize(new Dimension(w, h));
        return l;
    }

    @Test
    public void labelledFieldsAreLaidOutInRowsAndAColumnOfLabels() {
        // internal gaps 6 (horizontal) and 4 (vertical), external gaps 10 and 8
        FormPanel panel = new FormPanel(6, 4, 10, 8);
        JLabel name = label(40, 20);
        Component nameField = box(100, 20);
        JLabel town = label(70, 30);
        Component townField = box(50, 24);
        panel.add(name, nameField, 1, 1);
        panel.add(town, townField, 2, 1);

        Dimension pref = panel.getPreferredSize();
        panel.setSize(pref);
        panel.doLayout();

        // the label column is as wide as the widest label: fields start after it and a gap
        assertEquals(10, name.getX());
        assertEquals(10, town.getX());
        assertEquals(10 + 70 + 6, nameField.getX());
        assertEquals(10 + 70 + 6, townField.getX());
        assertEquals(100, nameField.getWidth());
        assertEquals(50, townField.getWidth());

        // rows are stacked with the vertical gap; each row is as high as its highest component
        assertEquals(8, name.getY());
        assertEquals(8, nameField.getY());
        assertEquals(20, name.getHeight());
        int row2 = 8 + 20 + 4;
        assertEquals(row2, town.getY());
        assertEquals(30, town.getHeight());
        // the lower field is centred in its row of 30 pixels
        assertEquals(row2 + 3, townField.getY());
        assertEquals(24, townField.getHeight());

        // the panel's preferred size holds the widest row and all the rows
        assertTrue(pref.width >= 10 + 70 + 6 + 100 + 10);
        assertTrue(pref.height >= row2 + 30 + 8);
    }

    @Test
    public void aSecondColumnStartsAfterTheWidestSegmentOfTheFirst() {
        FormPanel panel = new FormPanel(6, 4, 10, 8);
        Component a = box(30, 20), b = box(80, 20), c = box(20, 20), d = box(20, 20);
        panel.add(a, 1, 1);
        panel.add(b, 2, 1);
        panel.add(c, 1, 2);
        panel.add(d, 2, 2);
        panel.setSize(panel.getPreferredSize());
        panel.doLayout();

        assertEquals(10, a.getX());
        assertEquals(10, b.getX());
        // both rows put column 2 after the widest component of column 1 and a gap
        assertEquals(10 + 80 + 6, c.getX());
        assertEquals(10 + 80 + 6, d.getX());
        assertEquals(a.getY(), c.getY());
        assertEquals(b.getY(), d.getY());
    }

    @Test
    public void removingAComponentDropsItFromTheLayout() {
        FormPanel panel = new FormPanel(6, 4, 10, 8);
        Component top = box(40, 50), bottom = box(40, 20);
        panel.add(top, 1, 1);
        panel.add(bottom, 2, 1);
        panel.remove(top);
        panel.setSize(panel.getPreferredSize());
        panel.doLayout();
        assertEquals(8, bottom.getY());
        assertEquals(8 + 20 + 8, panel.getPreferredSize().height);
    }

    @Test
    public void aFillingComponentTakesTheWidthToTheRightEdge() {
        FormPanel panel = new FormPanel(6, 4, 10, 8);
        panel.setDefaultFillRightPct(1.0);
        JPanel area = new JPanel();
        area.setPreferredSize(new Dimension(50, 30));
        panel.add(area, 1, 1);
        panel.setSize(300, 100);
        panel.doLayout();
        assertEquals(10, area.getX());
        assertEquals(300 - 10 - 10, area.getWidth());
    }
}
