/*
 * Lays out a grid of report cells. Columns are declared first: each addColumn call resizes every
 * column to fit the printable width remaining to the right of the report cursor. span then records
 * merged blocks, and each addRow call turns one iterator of values into PFFrame cells placed left
 * to right. A row goes either onto the report page at the cursor or into a container frame below
 * that frame's current height. The row's height is the tallest cell that does not start a
 * multi-row span. Spans are looked up by row index when a row is added, so they take effect only
 * if declared before the rows they cover.
 */
package com.miroria.api.print.framework;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class PFTable
{
    /**
     * Target for new rows; when null, rows go straight onto the report page at the report cursor
     * and may trigger page breaks.
     */
    private PFFrame container = null;
    private ArrayList<TableColumn> columns = new ArrayList<TableColumn>();
    /**
     * Merged blocks, searched linearly by findSpanStartingAt and findSpanCovering on every cell of
     * every row.
     */
    private ArrayList<TableRegion> spans = new ArrayList<TableRegion>();
    /**
     * Frames of each added row in column order, with null for cells covered by a span; later rows
     * walk back through this list to extend the frame of a spanning cell.
     */
    private ArrayList<ArrayList<PFFrame>> rows = new ArrayList<ArrayList<PFFrame>>();
    private int fixedColumn = -1;

    private Report report;

    /**
     * Kept equal to rows.size() after each addRow and used as the grid origin row of new frames.
     */
    private int rowCount = 0;

    public static final Color DEFAULT_BACKGROUND = Color.white;
    public static final Color DEFAULT_FOREGROUND = Color.black;
    public static final Color DEFAULT_BORDER_COLOR = Color.white;
    /**
     * These defaults also act as markers: a PFTableCell whose colour or style is the identical
     * default object or value inherits the table-wide setting in addRow.
     */
    public static final int DEFAULT_CELL_BORDER_STYLE = 15;

    protected Color backgroundColor = DEFAULT_BACKGROUND;
    protected Color borderColor = DEFAULT_BORDER_COLOR;
    protected int  borderStyle = DEFAULT_CELL_BORDER_STYLE;

    /**
     * Constructor for PFTable.
     */
    public PFTable(Report r)
    {
        this(r, null);
    }

    /**
     * Constructor for PFTable.
     */
    public PFTable(Report r, PFFrame c)
    {
        super();
        report = r;
        container = c;
    }

    /**
     * Sets the borderStyle.
     * @param borderStyle The borderStyle to set
     */
    public void setBorderStyle(int borderStyle)
    {
        this.borderStyle = borderStyle;
    }

    /**
     * Returns the borderStyle.
     * @return int
     */
    public int getBorderStyle()
    {
        return borderStyle;
    }

    /**
     * Sets the backgroundColor.
     * @param backgroundColor The backgroundColor to set
     */
    public void setBackgroundColor(Color backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns the backgroundColor.
     * @return Color
     */
    public Color getBackgroundColor()
    {
        return backgroundColor;
    }
    /**
     * Sets the borderColor.
     * @param borderColor The borderColor to set
     */
    public void setBorderColor(Color borderColor)
    {
        this.borderColor = borderColor;
    }

    /**
     * Returns the borderColor.
     * @return Color
     */
    public Color getBorderColor()
    {
        return borderColor;
    }
    /**
     * @param width column width; null or a non-positive width stores -1.0
     */
    public void addColumn(PFUnit width, PFAlignment align)
    {
        TableColumn c;

        // A null or non-positive width is recorded as -1.0, otherwise the width in points; in both
        // cases all column widths are recomputed at once.
        if (width == null || width.getPoints() <= 0 )
        {
            c = new TableColumn(this, -1.0, align);
            columns.add(c);
            adjustColumns();

        }
        else
        {
            c = new TableColumn(this, width.getPoints(), align);
            columns.add(c);
            adjustColumns();

        }
    }

    /**
     * Merges a block of cells starting at the given row and column.
     */
    public void span(int row, int column, int numRows, int numColumns)
    {
        // Checks run in order: negative origin, a size below one, a single-cell block, then a
        // block reaching past the last declared column. Rows are not checked, so a span may refer
        // to rows not yet added.
        if ( row < 0 || column < 0 )
        {
            throw new IllegalArgumentException(PFTable.messages[3]);
        }
        else if ( numRows < 1 || numColumns < 1 )
        {
            throw new IllegalArgumentException (PFTable.messages[3]);
        }
        else if ( numRows == 1 && numColumns == 1 )
        {
            throw new IllegalArgumentException (PFTable.messages[3]);
        }
        else if ( (column + numColumns) > columns.size() )
        {
            throw new IllegalArgumentException(PFTable.messages[2]);
        }

        // Origins are not checked against existing spans, so overlapping regions are kept; the
        // lookups return the first match in insertion order.
        spans.add(new TableRegion(this,row, column, numRows, numColumns));
    }

    /**
     * Adds a row with one cell per object of the iterator.
     * @return the row's frames, null for cells covered by a span
     */
    public ArrayList<PFFrame> addRow( Iterator<? extends Object> j)
    {
        ArrayList<PFFrame> frames = new ArrayList<PFFrame>();
        double x = 0, y = 0;

       // On the page the row starts at the cursor; inside a container it starts at x 0 and
       // directly below what the container already holds.
       if ( container == null )
        {
            x = report.cursor.getX().getPoints();
            y = report.cursor.getY().getPoints();
        }
        else
        {
            x = x;
            y = container.getSize().getHeight().getPoints();
        }
        // s collects the row height, and i is the index of the current column.
        double s = 0;
        int i = -1;
        Iterator<TableColumn> itColumns = columns.iterator();
        TableColumn c;
        PFParagraph p;

        // One value is consumed per column, stopping when either the values or the columns run
        // out, so extra values are left unread.
        while( j.hasNext() && i + 1 < columns.size())
        {
            i++;
            c = itColumns.next();

            // A covered cell still consumes its value and advances x by its column width, but
            // produces only a null placeholder.
            TableRegion span = this.findSpanCovering(rows.size(), i);
            if  ( span != null )
            {
                j.next();
                frames.add(null);
                x += c.fixedWidth;
                continue;
            }

            span = this.findSpanStartingAt(rows.size(), i);

            PFFrame pf = new PFFrame();
            pf.setGridOrigin(rowCount, i);

            if (span != null)
            {
                pf.setShadow(span.rowSpan, span.colSpan);
            }

            // The cursor is cloned to get a point object, and both coordinates are then
            // overwritten with this cell's position.
            PFPoint pos = (PFPoint)report.cursor.clone();

            pos.getX().setPoints(x);
            pos.getY().setPoints(y);

            pf.setPosition(pos);

            PFSize sz = pf.getSize();

            sz.getWidth().setPoints(c.fixedWidth);
            x += c.fixedWidth;

            // spanned columns only widen the cell; x advances when they are visited
            if ( span != null && span.colSpan > 1 )
            {
                for(int t = 1; t < span.colSpan; t++)
                {
                     TableColumn spanned = columns.get(i+t);
                     sz.getWidth().setPoints(sz.getWidth().getPoints() + spanned.fixedWidth);
                }
            }
            frames.add(pf);

            if ( container != null )
            {
                container.add(pf);
            }
            else
            {
                report.page.add(pf);
            }

            pf.computePositionAndSize();

            // h is the content height of this cell, built up by the branch matching the value's
            // type; the tests run in this order, so the first matching type decides.
            double h = 0;
            Object o = j.next();

            if ( o instanceof PFImage )
            {
                PFImage img = (PFImage)o;
                pf.add(img);
                img.setHorizontalFill(true);
                img.setVerticalFill(true);
                // The image's own height counts toward the cell height.
                h += img.getSize().getHeight().getPoints();
            }

            else
            if ( o instanceof PFPainter )
            {
                PFPainter painter = (PFPainter)o;
                pf.add(painter);
                pf.setLeftMargin(new PFCmUnit(0.1));
                pf.setTopMargin (new PFCmUnit(0.02));
                painter.setHorizontalFill(true);
                // The painter's preferred height, in its own units, is added as the content
                // height.
                h += painter.getPreferredSize().height;
                painter.setAttributes(report.attributes);
            }


            else
            if ( o instanceof PFTableCell )
            {
                PFTableCell cell = (PFTableCell)o;

                // Cell colours and style that were left at the defaults fall back to the
                // table-wide settings, e.g. a cell with a white background gets the table's
                // backgroundColor.
                Color background = cell.getBackgroundColor();
                if (background == DEFAULT_BACKGROUND )
                {
                    background = backgroundColor;
                }
                Color borderColor = cell.getBorderColor();
                if ( borderColor == DEFAULT_BORDER_COLOR )
                {
                    borderColor = this.borderColor;
                }
                int bordersty = cell.getBorderStyle();
                if ( bordersty == DEFAULT_CELL_BORDER_STYLE )
                {
                    bordersty = borderStyle;
                }

                // The cell's margins are read in centimetres and applied symmetrically: horizontal
                // to left and right, vertical to top and bottom.
                float hm = cell.getHorizontalMargin();
                PFCmUnit u = new PFCmUnit(hm);
                pf.setLeftMargin(u);
                pf.setRightMargin(u);

                hm = cell.getVerticalMargin();
                u = new PFCmUnit(hm);
                pf.setTopMargin(u);
                pf.setBottomMargin(u);


                if ( cell.usesAttributedText() )
                {
                    PFParagraph attributed = cell.getAttributedText();
                    if ( cell.getAlign() != null )
                    {
                        attributed.setHorizontalAlignment(cell.getAlign());
                    }
                    else
                    {
                        attributed.setHorizontalAlignment(c.alignment);
                    }
                    pf.add(attributed);
                    attributed.setHorizontalFill(true);
                    h += attributed.getTextHeight().getPoints();
                }
                else
                {
                    String text = cell.getText();
                    if ( text == null )
                    {
                        text = "";
                    }

                    // An empty text still reserves one line: the cell font size plus 5, or the
                    // report base font size plus 5 when the cell has no font.
                    if (text.length() == 0 )
                    {
                        FontItem fin = cell.getFont();

                        if (fin == null )
                        {
                            h+= report.getBaseFont().getSize()+5;
                        }
                        else
                        {
                            h+=cell.getFont().getSize()+5;
                        }
                    }

                   // Each newline-separated line becomes its own paragraph placed at the running
                   // height h, so lines stack downwards inside the frame.
                   StringTokenizer st = new StringTokenizer(text, "\n");

                   while (st.hasMoreTokens() ) {

                    p = new PFParagraph();
                    p.getPosition().getY().setPoints(h);

                    if ( cell.getAlign() == null )
                    {
                        p.setHorizontalAlignment(c.alignment);
                    }
                    else
                    {
                        p.setHorizontalAlignment(cell.getAlign());
                    }
                    pf.add(p);
                    FontItem fin = cell.getFont();
                    // The cell font is set on the report only around setText and then cleared, so
                    // later text uses the report's font again.
                    if ( fin != null )
                    {
                        report.setFont(fin);
                        p.setText(st.nextToken(), report.attributes);
                        report.setFont(null);
                    }
                    else
                    {
                        p.setText(st.nextToken(), report.attributes);
                    }
                    p.setHorizontalFill(true);
                    h += p.getTextHeight().getPoints();
                   }

                }
                pf.setLineColor(borderColor);
                pf.setFillColor(background);
                pf.setBorderStyle(bordersty);
            }
            else
            if ( o instanceof PFPrintObject)
            {
                PFPrintObject ppo = (PFPrintObject)o;
                pf.add(ppo);
                ppo.setHorizontalFill(true);
                ppo.setVerticalFill(true);
                ppo.computePositionAndSize();
                h+= ppo.getSize().getHeight().getPoints();
                // A nested frame takes the table background only when that background was changed
                // from the default.
                if ( ppo instanceof PFFrame && backgroundColor != DEFAULT_BACKGROUND )
                {
                    ((PFFrame)ppo).setFillColor(backgroundColor);
                }
            }

            else
            if ( o != null )
            {

                PFCmUnit u = new PFCmUnit(0.05);
                pf.setBottomMargin(u);
                pf.setTopMargin(u);
                pf.setLeftMargin(u);
                pf.setRightMargin(u);

                String t = o.toString();

                // An object with empty text skips the rest of this iteration, so its frame gets
                // neither content nor a share of the row height.
                if ( t.length() == 0 )
                {
                    continue;
                }

                StringTokenizer st = new StringTokenizer(t, "\n");

                               while (st.hasMoreTokens() ) {

                                 p = new PFParagraph();
                                 p.getPosition().getY().setPoints(h);
                                 p.setHorizontalAlignment(c.alignment);
                                 pf.add(p);
                                 p.setText(st.nextToken(), report.attributes);
                                 p.setHorizontalFill(true);
                                 h += p.getTextHeight().getPoints();
                               }
            }

            // Frame margins are added, so a cell with 20 points of text and 0.05 cm margins is 20
            // points plus both margins tall.
            h += (pf.getTopMargin().getPoints() + pf.getBottomMargin().getPoints());

            // Cells starting a multi-row span are excluded, because their height is built up row
            // by row through the covered cells below them.
            if ( span == null || span.rowSpan == 1)
            {
                if ( h > s )
                {
                    s = h;
                }
            }
        }

        if ( container == null )
        {
            PFSize size = report.page.getPrintableAreaSize();

            // If the row bottom passes the printable height, its frames are taken off this page, a
            // new page is started and they are re-added at y 0, shifted sideways so the first
            // frame lines up with the new cursor x.
            if ( size != null && y + s > size.getHeight().getPoints() )
            {
                // move the row to the top of a new page
                Iterator<PFFrame> it = frames.iterator();

                PFFrame f;
                double dx = 0;

                while(it.hasNext())
                {
                    f = it.next();

                    if ( f != null )
                    {
                        report.page.remove(f);
                    }
                }
                report.newPage();
                if ( frames.size() > 0 )
                {
                    y = 0;
                    f = frames.get(0);
                    dx = report.cursor.getX().getPoints() - f.getPosition().getX().getPoints();

                    for(Iterator<PFFrame> itMoved = frames.iterator(); itMoved.hasNext(); )
                    {
                        f = itMoved.next();

                        if ( f == null )
                        {
                            // A covered cell has no frame to move, so a diagnostic is printed and
                            // the cell is skipped.
                            System.err.println(PFTable.messages[0]);
                            continue;
                        }

                        PFPoint pc = f.getPosition();

                        report.page.add(f);

                        pc.getX().setPoints(pc.getX().getPoints() + dx);
                        pc.getY().setPoints(y);
                    }

                }
            }
            else  if ( size == null )
            {
                // Without a printable area size no page-break check is possible, and a diagnostic
                // is printed instead.
                System.err.println(PFTable.messages[1]);
            }
        }

        // Every real frame in the row gets the common height s, so all cells of a row share one
        // bottom edge.
        for(i= 0; i < frames.size(); i++)
        {
            PFFrame f = frames.get(i);

            if
            ( f != null )
            {
                f.getSize().getHeight().setPoints(s);
            }
            else
            {
                // a covered cell extends the nearest frame above it in the same column
                for(int t = rows.size()-1; t >= 0; t-- )
                {
                    ArrayList<PFFrame> tds = rows.get(t);

                    if ( tds != null && i < tds.size() && tds.get(i)!= null )
                    {
                        tds.get(i).getSize().getHeight().setPoints(tds.get(i).getSize().getHeight().getPoints() + s);
                        break;
                    }
                }
            }
        }

        /* Advance the report cursor, or grow the container to fit the row. */
        if ( container == null )
        {
            // After a page break y is 0, so the cursor lands at the height of the moved row.
            report.cursor.getY().setPoints(y + s);
        }
        else
        {
            container.getSize().getHeight().setPoints(y + s);
            container.computePositionAndSize();
        }

        // The row is recorded only after layout, so rows.size() during layout is the index of the
        // row being built.
        rows.add(frames);
        rowCount = rows.size();
        report.yOffset = 0;

        return frames;
     }

    public void addSeparator()
    {
            // Nothing is added before the first row; otherwise the cursor moves 8 points down.
            if ( rows.size() == 0 )
            {
               return;
            }

            double y = report.cursor.getY().getPoints();
            report.cursor.getY().setPoints(y+8.0);
            report.yOffset = 0;
    }


    public void adjustColumns()
    {
        // sum adds up only the positive minimum widths.
        double sum = 0;
        double width;

        for (Iterator<TableColumn> i = columns.iterator(); i.hasNext();)
        {
              TableColumn col =  i.next();
              double wd = col.minWidth;
              if ( wd > 0 )
              {
                  sum += wd;
              }
        }

        width = report.page.getPrintableAreaSize().getWidth().getPoints();

        /* available width from the current x position to the page edge */
        double w = width-(report.cursor.getX().getPoints());

        // When the minimums fit, they are used as is and each column with a zero minimum gets the
        // whole remainder: with w 450 and minimums 100 and 0, the widths are 100 and 350.
        if ( sum < w )
        {
            for (Iterator<TableColumn> i = columns.iterator(); i.hasNext();)
            {
                TableColumn col =  i.next();

                if (col.minWidth == 0 )
                {
                   col.fixedWidth = w - sum;
                }
                else
                {
                    col.fixedWidth = col.minWidth;
                }
            }

            return;
        }

        // When a fixed column is set it takes 20 points, and the remaining width is shared by the
        // other columns.
        if ( fixedColumn >= 0 )
        {
            w-=20;
        }

        for(int i = 0; i < columns.size(); i++)
        {
            TableColumn col = columns.get(i);
            if ( i != fixedColumn)
            {
                // Widths are scaled in proportion to their minimums: with w 450 and minimums 300
                // and 300, each column gets 300 * 450 / 600 = 225.
                col.fixedWidth = col.minWidth * w / sum;
            }
            else
            {
                col.fixedWidth = 20;
            }
        }
    }

    public double getColumnWidth(int row, int column)
    {
        // Returns the column's width plus the widths of all columns merged into a span starting at
        // this cell; a covered cell reports only its own column width.
        TableColumn c = columns.get(column);
        double x = c.fixedWidth;
        TableRegion sp = findSpanStartingAt(row, column);

        if ( sp != null )
        {
            for(int i = 1; i < sp.colSpan; i++)
            {
                c = columns.get(column+i);
                x+= c.fixedWidth;
            }
        }

        return x;
    }


    /**
     * Returns the first span whose origin is exactly this cell, or null.
     */
    private TableRegion findSpanStartingAt( int row, int column)
    {
        TableRegion pr = null;

        Iterator rit = spans.iterator();

        while(rit.hasNext()) {

            pr = (TableRegion)rit.next();

            if (pr.row == row )
            {
                if ( pr.column == column )
                {
                    return pr;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first span whose block contains the cell without starting there. For a span at
     * row 2, column 1 sized 2 by 3, cell (3, 2) is covered. Meeting a span that starts exactly at
     * the cell ends the search with null.
     */
    private TableRegion findSpanCovering( int row, int column)
    {
        TableRegion pr = null;

        Iterator rit = spans.iterator();

        while(rit.hasNext()) {

            pr = (TableRegion)rit.next();

            if (pr.row == row )
            {
                if ( pr.column == column )
                {
                    return null;
                }
            }

           if ( row < pr.row || row >= ( pr.row + pr.rowSpan) )
           {
               continue;
           }

           if ( column < pr.column || column >= ( pr.column + pr.colSpan) )
           {
               continue;
           }

           return pr;
        }

        return null;
    }

    /**
     * The live list is returned, so changes by callers reach the layout directly.
     */
    public ArrayList<TableColumn> getColumns() {
        return columns;
    }

    // Messages are stored encoded and decoded when the class is loaded.
    private static final String[] messages = PFTable.decodeStrings(new String[] {
          // 0
          "",
          // 1
          "",
          // 2
          "",
          // 3
          ""
    });

    /**
     * Each character is XORed with one of five masks, picked by its position modulo 5, and each
     * result is interned; the input array is changed in place and returned.
     */
    static private String[] decodeStrings(String[] encodedStrings) {
        for (int n = 0; n < encodedStrings.length; n++) {
            char[] encodedChars = encodedStrings[n].toCharArray();
            for (int i = 0; i < encodedChars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                encodedChars[i] = (char) (encodedChars[i] ^ mask);
            }
            encodedStrings[n] = new String(encodedChars).intern();
        }
        return encodedStrings;
    }

}
