/*
 * Builds a report with bold text, blank lines, an 80-row two-column table and closing text. It
 * checks that the page count agrees with the PDF that is written, and that the first and last page
 * images contain non-white pixels.
 */
package com.miroria.api.print.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.setup.authentication.UserAuthenticationInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ReportOutputTest {

    /**
     * Samples every second pixel in each direction, so a quarter of the image, and masks off
     * alpha. Any sampled pixel that is not pure white counts as ink, so a one-pixel mark on odd
     * coordinates can be missed.
     */
    private static boolean hasInk(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y += 2)
            for (int x = 0; x < image.getWidth(); x += 2)
                if ((image.getRGB(x, y) & 0xffffff) != 0xffffff)
                    return true;
        return false;
    }

    @Before
    public void signIn() {
        // the PDF names its creator after the user signed in
        AuthenticationMngr.getAuthMngr().setCurrentUser(new UserAuthenticationInfo("tester", new byte[0]) {
        });
    }

    @Test
    public void documentWithTextAndALongTablePrintsToPdfAndImages() throws Exception {
        Report report = new Report();
        // Sets all four margins, so the table has to flow over the remaining page area.
        report.setMargins(new PFCmUnit(2.0), new PFCmUnit(2.0), new PFCmUnit(1.5), new PFCmUnit(1.5));
        report.setBold(true);
        report.addText("Title");
        report.setBold(false);
        report.addNewLine(2);
        PFTable table = report.addTable();
        table.addColumn(new PFCmUnit(4.0), PFAlignment.LEFT_JUSTIFIED);
        table.addColumn(new PFCmUnit(4.0), PFAlignment.RIGHT_JUSTIFIED);
        // Each row is given as an iterator over its cell strings: the label and the square of i,
        // for example "row 9" and "81".
        for (int i = 0; i < 80; i++)
            table.addRow(Arrays.asList("row " + i, Integer.toString(i * i)).iterator());
        report.addText("End");

        PFDocument document = report.getDocument();
        int pages = document.getPageCount();
        assertTrue("80 rows need more than one page", pages >= 2);

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        document.printPDF(pdf);
        // The page count the document reports must equal the number of pages in the PDF it wrote.
        assertEquals(pages, new PdfReader(pdf.toByteArray()).getNumberOfPages());

        BufferedImage first = document.getPageAsImage(0);
        assertNotNull(first);
        assertTrue(hasInk(first));
        // The last page is checked too, since that is where the table's tail and "End" end up.
        assertTrue(hasInk(document.getPageAsImage(pages - 1)));
    }
}
