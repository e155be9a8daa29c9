/*
 * A footer frame that can add a full-width separator line. When it is attached to a page, it
 * passes the page's horizontal bounds to each PFString reached by walking its child tree.
 */
package com.miroria.api.print.framework;

import java.util.Vector;

public class PFFooter extends PFFrame {

    public void addSeparator(double thickness) {
        PFLine line = new PFLine();
        // A non-positive thickness leaves the line's default thickness.
        if (thickness > 0)
            line.setThickness(thickness);
        line.setHorizontalFill(true);
        line.setVerticalSticky(PFPrintObject.Sticky.TOP);
        add(line);
    }

    void attachPage(PFPage page,int pageX,int pageEndX) {
        super.setPage(page);
        layoutObjects(children,pageX,pageEndX);
    }

    /**
     * Recursion stops at a PFString, so children below a PFString are not visited.
     */
    private void layoutObjects(Vector<PFPrintObject> ary, int pageX, int pageEndX) {
        for (int i = 0; i < ary.size(); i++) {
            PFPrintObject o = ary.get(i);
            if (o instanceof PFString)
                ((PFString) o).updatePage(pageX,pageEndX);
            else
                layoutObjects(o.children,pageX,pageEndX);
        }
    }

}
