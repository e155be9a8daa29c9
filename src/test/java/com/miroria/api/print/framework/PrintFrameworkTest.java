/*
 * Checks a paragraph drawn straight into a PDF content stream and checks that a table cell holding
 * a paragraph does not count as empty.
 */
package com.miroria.api.print.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.junit.Test;

public class PrintFrameworkTest {

    @Test
    public void paragraphDrawnToPdfSitsAtItsPositionOnThePage() throws Exception {
        PFParagraph paragraph = new PFParagraph("Hello", new HashMap<>());
        paragraph.setPosition(new PFPoint(new PFInchUnit().setPoints(100), new PFInchUnit().setPoints(200)));
        Document document = new Document(new Rectangle(600, 800));
        PdfWriter writer = PdfWriter.getInstance(document, new ByteArrayOutputStream());
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        // The third argument, 800, is the page height. The paragraph's y of 200, measured down
        // from the top, is turned into 800 − 200 = 600 from the bottom, as the assertion expects.
        paragraph.drawToPdf(cb, 3, 800);
        // The content stream text is taken before the document is closed.
        String content = cb.toString();
        document.close();
        // PDF measures y up from the page bottom: 200 points down a page of 800 is 600
        assertTrue(content, content.contains("1 0 0 1 100 600 Tm"));
    }

    @Test
    public void cellHoldingAttributedTextIsNotEmpty() {
        assertFalse(new PFTableCell(new PFParagraph("abc", new HashMap<>())).isEmpty());
    }
}
