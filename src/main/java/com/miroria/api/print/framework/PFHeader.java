/*
 * A header frame that can add a bottom separator line and, for each page, passes the page number
 * and page count to the PFString objects it contains.
 */
package com.miroria.api.print.framework;

import java.util.Vector;

public class PFHeader
        extends PFFrame
{
    /**
     * A thickness of 0 or less keeps the line's own default thickness.
     */
    public void addSeparator(double thickness)
    {
        PFLine line = new PFLine();

        if (thickness > 0)
            line.setThickness(thickness);
        line.setHorizontalFill(true);
        line.setVerticalSticky(Sticky.BOTTOM);
        add(line);
    }

    void layoutPage(PFPage page, int pageNo, int numPages)
    {
        super.setPage(page);
        layoutChildren(children, pageNo, numPages);
    }

    /**
     * The recursion stops at a PFString, so children nested inside a PFString are not visited.
     */
    private void layoutChildren(Vector<PFPrintObject> children, int pageNo, int numPages)
    {
        for (int i = 0; i < children.size(); i++)
        {
            PFPrintObject o = children.get(i);

            if (o instanceof PFString)
                ((PFString) o).setPageNumbers(pageNo, numPages);
            else
                layoutChildren(o.children, pageNo, numPages);
        }
    }
}
