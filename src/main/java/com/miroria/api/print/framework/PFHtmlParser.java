/*
 * Parses an HTML string into report output and builds a PFTable from table rows gathered while
 * parsing. The constructor gives the report its font, and print runs an HtmlSaxParser with a
 * callback tied to this parser. buildTable reads rows in three passes (column widths, spans, cell
 * contents) and expects table to be set beforehand.
 */
package com.miroria.api.print.framework;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.FontMetrics;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.StringReader;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class PFHtmlParser
{
    /**
     * The report gets the font at once, and the attribute map starts with the font's family and
     * size.
     */
    public PFHtmlParser(String html, Report report, FontItem font)
    {
        this.html = html;
        this.report = report;
        this.font = font;
        this.report.setFont(font);
        attributes.put(TextAttribute.FAMILY, font.getFamily());
        attributes.put(TextAttribute.SIZE, font.getSize());
    }

    final void buildTable()
    {
        // Widest text per column index, in points; the TreeMap hands back the columns in index
        // order when they are added.
        TreeMap<Integer, Float> colWidths = new TreeMap<Integer, Float>();
        FontMetrics fm = AGlobal.getFrame().getFontMetrics(font);
        float f = 0f;
        int index = 0;

        for (Iterator roww = rows.iterator(); roww.hasNext();)
        {
            ArrayList<SpannedCellList> row = (ArrayList<SpannedCellList>) roww.next();

            index = 0;
            for (SpannedCellList cell : row)
            {
                // spanning cells take no part in the column widths
                if (cell.colSpan <= 1)
                {
                    // Width is the rendered text plus 18 of padding, and the largest value per
                    // column wins: a text 30 wide gives 48.
                    f = fm.stringWidth(cell.toString()) + 18;
                    float m = 0;

                    if (colWidths.get(index) != null)
                        m = colWidths.get(index);
                    if (f > m)
                        colWidths.put(index, f);
                    index++;
                }
                else
                    index += cell.colSpan;
            }
        }
        Iterator coll = colWidths.keySet().iterator();

        while (coll.hasNext())
        {
            Integer key = (Integer) coll.next();
            // Converts points to centimetres at 28.3465 points per cm, so 48 gives about 1.69 cm.
            PFCmUnit unit = new PFCmUnit(colWidths.get(key) / 28.3465);

            table.addColumn(unit, PFAlignment.LEFT_JUSTIFIED);
        }
        // Second pass marks spans by row index and starting column; a colSpan of 0 or less still
        // advances one column through Math.max.
        index = 0;
        for (Iterator rols = rows.iterator(); rols.hasNext();)
        {
            ArrayList<SpannedCellList> row = (ArrayList<SpannedCellList>) rols.next();
            int col = 0;

            for (Iterator cols = row.iterator(); cols.hasNext();)
            {
                SpannedCellList cell = (SpannedCellList) cols.next();

                if (cell.colSpan > 1)
                    table.span(index, col, 1, cell.colSpan);
                col += Math.max(cell.colSpan, 1);
            }
            index++;
        }
        // Third pass: an empty cell becomes an empty string placeholder, and any other cell is
        // wrapped in a paragraph inside a table cell with 0.05 margins.
        for (Iterator roww = rows.iterator(); roww.hasNext();)
        {
            ArrayList<SpannedCellList> row = (ArrayList<SpannedCellList>) roww.next();
            ArrayList cells = new ArrayList();

            for (Iterator cols = row.iterator(); cols.hasNext();)
            {
                SpannedCellList cell = (SpannedCellList) cols.next();

                if (cell.size() == 0)
                    cells.add("");
                else
                {
                    PFParagraph parag = new PFParagraph();

                    parag.setText(cell);
                    PFTableCell tCell = new PFTableCell(parag);

                    tCell.setVerticalMargin(0.05f);
                    tCell.setHorizontalMargin(0.05f);
                    cells.add(tCell);
                }
                // addRow takes one object a column, also for each column that a span covers
                for (int covered = 1; covered < cell.colSpan; covered++)
                    cells.add("");
            }
            table.addRow(cells.iterator());
        }
    }

    /**
     * Returns true once parsing completes, and false when reading the HTML throws IOException,
     * which is reported first.
     */
    public boolean print()
    {
        HtmlParserCallback callback = new HtmlParserCallback(this);

        try
        {
            StringReader reader = new StringReader(html);
            HtmlSaxParser parser = new HtmlSaxParser(this);

            parser.parse(reader, callback, true);
            return true;
        } catch (IOException e)
        {
            ErrorReport.process(e);
            return false;
        }
    }

    /**
     * Falls back to left justification when align is null or names no known alignment.
     */
    public void setAlignment(Object align)
    {
        if (align != null)
        {
            PFAlignment alignment = PFAlignment.getInstance(align.toString());

            if (alignment != null)
                report.setJustification(alignment);
            else
                report.setJustification(PFAlignment.LEFT_JUSTIFIED);
        } else
            report.setJustification(PFAlignment.LEFT_JUSTIFIED);
    }

    protected String html;
    protected Report report;
    protected PFTable table;
    /**
     * Completed rows, each a list of cells, read by buildTable.
     */
    protected ArrayList<ArrayList<SpannedCellList>> rows =
            new ArrayList<ArrayList<SpannedCellList>>();
    protected ArrayList<SpannedCellList> currentRow =
            new ArrayList<SpannedCellList>();
    protected SpannedCellList currentCell;
    /**
     * Text attributes, seeded in the constructor with the font family and size.
     */
    protected HashMap<AttributedCharacterIterator.Attribute, Object> attributes =
            new HashMap<AttributedCharacterIterator.Attribute, Object>();
    protected boolean inParagraph;
    FontItem font;
}
