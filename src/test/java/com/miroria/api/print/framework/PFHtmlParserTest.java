/*
 * Prints a two-row HTML table through PFHtmlParser into a Report. It then checks that a cell
 * following one with colspan 2 lands at the x position of the third column of the next row.
 */
package com.miroria.api.print.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miroria.api.utils.AGlobal;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.Test;

public class PFHtmlParserTest {

    @Test
    public void aCellAfterASpanningCellIsPlacedInItsOwnColumn() {
        JFrame old = AGlobal.getFrame();
        JFrame frame = new JFrame();
        // PFHtmlParser may use the global frame, so a throwaway frame is installed and then
        // restored and disposed in the finally block.
        AGlobal.setFrame(frame);
        try {
            Report report = new Report();
            String html = "<table><tr><td colspan=\"2\">Head</td><td>Third column</td></tr>"
                    + "<tr><td>a</td><td>b</td><td>c</td></tr></table>";
            assertTrue(new PFHtmlParser(html, report, new FontItem("Dialog", 0, 10)).print());

            // Maps the text of each child object to the x position, in points, of the cell that
            // holds it.
            Map<String, Double> columnOf = new HashMap<String, Double>();
            for (PFPrintObject cell : report.page.getObjects())
                for (PFPrintObject text : cell.getObjects())
                    columnOf.put(text.toString(), cell.getPosition().getX().getPoints());
            assertNotNull(columnOf.get("Third column"));
            // "Head" spans columns one and two, so "Third column" must share its x with "c", the
            // third cell of the second row.
            assertEquals(columnOf.get("c"), columnOf.get("Third column"));
        } finally {
            AGlobal.setFrame(old);
            frame.dispose();
        }
    }
}
