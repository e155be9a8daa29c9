/*
 * Tests HTMLReport generation. One test swaps the static report source for one with no sequences
 * and checks that only the html and body wrapper comes out while the static toggle is on. The
 * other checks that escaped characters in formatted text stay escaped.
 */
package com.miroria.api.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.print.BlockDef;
import com.miroria.api.print.PrintSource;

import java.util.Collection;
import java.util.Collections;

import org.junit.Test;

public class ReportTest {

    /** A report layout without sequences: the report holds its header and footer only. */
    private static final PrintSource NO_SEQUENCES = new PrintSource() {
        public Collection<SequenceEntry> getSequences(String tag) {
            return Collections.emptyList();
        }

        public BlockDef getBlock(int id) {
            return null;
        }

        public BlockDef getUserBlock(int id) {
            return null;
        }

        public boolean isFetal(String tag) {
            return false;
        }
    };

    @Test
    public void reportOfARecordWithoutAVisitTypeIsMadeAlsoWhileTheReportFlagIsToggled() {
        // source and toggled are static fields of AbstractReport, so both are saved and reset in
        // the finally block to keep other tests unaffected.
        PrintSource given = AbstractReport.source;
        AbstractReport.source = NO_SEQUENCES;
        AbstractReport.toggled = true;
        try {
            // With no sequences and an empty RecordTree, the output holds nothing but the html and
            // body tags and their line breaks.
            assertEquals("<html><body>\n</body></html>\n", new HTMLReport(null, new RecordTree(), false, null).generate());
        } finally {
            AbstractReport.toggled = false;
            AbstractReport.source = given;
        }
    }

    @Test
    public void formattedTextOfAnHtmlReportKeepsItsLessThanSignAndAmpersandEscaped() {
        // A Variable with no Calculator is used only as a holder for the formatted text.
        Variable text = new Variable((Calculator) null);
        text.Assign("<p>a&lt;b&amp;c</p>");
        String html = new HTMLReport(null, new RecordTree(), false, null).handleTextPane(text);
        // The entities must reach the output unchanged, not decoded into a raw less-than sign and
        // ampersand.
        assertTrue(html, html.contains("a&lt;b&amp;c"));
    }
}
