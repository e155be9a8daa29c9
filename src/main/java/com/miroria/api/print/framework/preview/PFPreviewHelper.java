package com.miroria.api.print.framework.preview;

import com.miroria.api.print.framework.PFPage;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Helper methods which test positions against the printable area of a page.
 */

public class PFPreviewHelper {

    /**
     * Tests if a specified point on a page lies in the printable area, or is on the line sections of the margin.
     * If the state flag of {@link PFAbstractPreview} is set, the method only tests whether the point
     * lies on or to the left of the left edge of the printable area.
     *
     * @param point the point on the page.
     * @param page the <code>PFPage</code> that the point lies on.
     * @return <code>true</code> if <code>point</code> lies in the printable area or is on the line sections of the margin, <code>false</code> otherwise.
     */
    static boolean isPointInPrintableArea(Point point, PFPage page) {

        boolean checkAllSides = PFAbstractPreview.stateFlag == 0;

        // Get the top-left of the printable area.
        Point printableAreaOrigin = page.getPrintableAreaOrigin().getPoint();

        // Get the width and height of the printable area.
        Dimension printableAreaSize = page.getPrintableAreaSize().getDimension();

        if (!checkAllSides) {
            return point.x <= printableAreaOrigin.x;
        }

        boolean leftOfMarginCheck = point.x >= printableAreaOrigin.x;

        boolean topOfMarginCheck = point.y >= printableAreaOrigin.y;

        boolean rightOfMarginCheck = point.x <= printableAreaOrigin.x + printableAreaSize.width;

        boolean bottomOfMarginCheck = point.y <= printableAreaOrigin.y + printableAreaSize.height;

        boolean pointInPrintableArea = leftOfMarginCheck && topOfMarginCheck && rightOfMarginCheck && bottomOfMarginCheck;

        return pointInPrintableArea;

    }

    /**
     * Tests if a specified rectangle lies completely within the printable area (i.e. and doesn't overlap with the margin).
     * If the state flag of {@link PFAbstractPreview} is set, <code>page</code> is not checked for <code>null</code>
     * and only the left and right edges are compared.
     * @param rect the rectangle of interest.
     * @param page the <code>PFPage</code> that the rectangle lies on.
     * @return <code>true</code> if all parts of <code>rect</code> are in the printable area, <code>false</code> otherwise.
     */
    static boolean isRectangleInPrintableArea(Rectangle rect, PFPage page) {

        if (null != rect) {
            boolean checkAllSides = PFAbstractPreview.stateFlag == 0;

            if (checkAllSides && null == page) {
                return false;
            }

            // Get the top-left of the printable area.
            Point printableAreaOrigin = page.getPrintableAreaOrigin().getPoint();

            boolean leftOfMarginCheck = rect.x >= printableAreaOrigin.x;

            boolean topOfMarginCheck = !checkAllSides || rect.y >= printableAreaOrigin.y;

            if (!leftOfMarginCheck || !topOfMarginCheck) {
                return false;
            }

            // Get the width and height of the printable area.
            Dimension printableAreaSize = page.getPrintableAreaSize().getDimension();

            boolean rightOfMarginCheck = printableAreaOrigin.x + printableAreaSize.width >= rect.x + rect.width;
            boolean bottomOfMarginCheck = true;

            if (checkAllSides) {
                bottomOfMarginCheck = printableAreaOrigin.y + printableAreaSize.height >= rect.y + rect.height;
            }

            return rightOfMarginCheck && bottomOfMarginCheck;

        } else {
            return false;
        }
    }

}
