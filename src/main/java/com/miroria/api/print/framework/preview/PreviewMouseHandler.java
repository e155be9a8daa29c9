package com.miroria.api.print.framework.preview;

import com.miroria.api.print.framework.PFPage;
import com.miroria.api.print.framework.PFParagraph;
import com.miroria.api.print.framework.PFPoint;
import com.miroria.api.print.framework.PFPrintObject;
import com.miroria.api.print.framework.PFResizable;
import com.miroria.api.print.framework.PFSize;
import com.miroria.api.print.framework.PFUnit;
import com.miroria.api.print.framework.undoableedits.MovedEdit;
import com.miroria.api.print.framework.undoableedits.ResizeEdit;
import com.miroria.api.utils.ErrorReport;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * This is the mouse listener / adapter that handles the dragging of objects on
 * the page, the selection of objects and the dragging of the object handles to
 * resize them.
 */
class PreviewMouseHandler extends MouseAdapter {

    private final EditCanvas preview;
    private boolean resizing = false;
    private Point pressPoint; // Relative to top, left of viewport.
    private Point lastPoint; // Last drag point, relative to top, left.
    /**
     * Outline of the pending move or resize; null whenever no drag is in progress.
     */
    private Rectangle newRect = null;

    /**
     * Constructs a handler for the specified <code>EditCanvas</code>.
     *
     * @param p the <code>EditCanvas</code>.
     */
    public PreviewMouseHandler(EditCanvas p) {
        preview = p;
    }

    /**
     * Any existing selection is cleared first, so a press that hits no object leaves nothing
     * selected.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        preview.requestFocus();
        preview.getGraphics().dispose();
                
        if (preview.getSelectedObject() != null) {
            preview.select((PFPrintObject) null);
        }
        
        Point p = preview.toViewport(e.getPoint());
        pressPoint = p;
        // Have we selected an object? We work through the pages
        // determining which is currently selected. We may click on a page but
        // not on an object. This should cause no object to be selected.
        boolean foundPage = false;
        // Every page under the point is searched; a later page's hit replaces an earlier one's
        // selection.
        for (int i = 0; i < preview.getDocument().getPageCount(); i++) {
            foundPage = isPointOnPage(p, i);
            if (foundPage) {
                selectObjectsAt(p, i);
            }
        }
        // 2. Is it a component or resize?
        // Can it be resized?
        Object selection = preview.getSelectedObject();
        boolean resizable = false;
        // Only PFResizable objects can start a resize, and only when the press lands within reach
        // of the handle.
        if (selection instanceof PFResizable) {
            resizable = isNearCorner(p);
        }

        selection = preview.getSelectedObject();
        if (selection != null) {
            // Resize.
            if (resizable) {
                preview.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                // Stays true until the button is released, so every drag in between is treated as
                // a resize.
                resizing = true;
            } // Move.
            else {
                preview.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        }
    }

    /**
     * Commits the drag as an undoable move or resize. Nothing is applied when no drag happened or
     * when the result would leave the printable area or overlap another object.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        PFPrintObject selection = preview.getSelectedObject();
        if (preview.getSelectedObject() != null && lastPoint != null) {
            // Press minus release, so a drag to the right or down gives negative values.
            Point p = new Point(pressPoint.x - lastPoint.x,
                    pressPoint.y - lastPoint.y);
            Point m = preview.toPageCoordinates(p);
            
            if (!resizing) {
                // oldPosition holds the moved copy's position, which becomes the object's position
                // below.
                PFPrintObject moved = createMovedCopy(m);
                PFPoint oldPosition = moved.getPosition();

                boolean outsidePage = !isInsidePage(moved.getRectangle(),
                            selection.getPage());

                if (!outsidePage) { 
                    preview.undoManager.addEdit(new MovedEdit(
                            selection, oldPosition, selection.getPosition()));
                    selection.setPosition(oldPosition);
                }
            }
            else if (getNewR() != null) {
                // The new size is the drawn outline floored to whole units.
                PFSize oldSize = (PFSize) selection.getSize().clone();
                oldSize.setWidth(Math.floor(getNewR().getWidth()));
                oldSize.setHeight(Math.floor(getNewR().getHeight()));
                PFPrintObject rect = selection.clone();
                rect.setSize(oldSize);
                if (isInsidePage(rect.getRectangle(),
                            selection.getPage())) {
                    preview.undoManager.addEdit(new ResizeEdit(selection,
                            oldSize, selection.getSize()));
                    selection.setSize(oldSize);
                }
            }
        }
        // Reset cursor.
        preview.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Drag state is reset so the next press starts from scratch.
        lastPoint = null;
        newRect = null;
        resizing = false;
        preview.repaint();
    }

    /**
     * During mouse dragging objects may be inside the page coordinates or
     * outside. The cursor is informed of inside or outside events.
     * @param e
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if (preview.getSelectedObject() == null) {
            lastPoint = null;
            preview.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        Point p = preview.toViewport(e.getPoint());
        // The previous outline is drawn before a new one is computed. Black marks a resize, blue a
        // move.
        if (lastPoint != null && getNewR() != null) {
            if (resizing) {
                preview.drawOutline(getNewR(), Color.black);
            } // Move.
            else {
                preview.drawOutline(getNewR(), Color.blue);
            }
        }
        // Holds the raw viewport point here. The resize branch replaces it with page coordinates.
        lastPoint = p;
        // Convert to move coords.
        p = new Point(pressPoint.x - p.x, pressPoint.y - p.y);
        p = preview.toPageCoordinates(p);
        // Compute where the rectangle will be.
        // Move.
        if (!resizing) {
            newRect = preview.computeMoveRectangle(p);
            // The target page comes from the pointer position, so it can differ from the
            // selection's page.
            PFPage dest = pageAt(lastPoint);
            if (isMoveValid(p, dest)) {
                preview.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                preview.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            }
            
        } // Resize.
        else {
            // When resizing we need to remove the scroll offset.
            int selectedPage = preview.indexOfSelectedPage();
            // Page coordinates are needed because the handle and outline are computed without
            // scaling or scroll offset.
            Point handle = inverseTransformPoint(lastPoint, selectedPage);
            lastPoint = handle;
            newRect = preview.computeSizeRectangle(handle);
            // A valid resize?
            if (newRect != null) {
                if (isResizeValid(p)) {
                    preview.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                } else {
                    preview.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                }
            } else {
                preview.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            }
            

        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // With no handle on the selection, the cursor keeps whatever a drag or press last set.
        if (preview.getSelectedObject() == null) {
            preview.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else if (preview.handlePoint == null) {
            // No handle, the cursor is left as it is.
            return;
        } else if (isNearCorner(preview.toViewport(e.getPoint()))) {
            preview.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        } else {
            preview.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        
        int clicks = e.getClickCount();
        if (clicks == 2) {
            if (preview.getSelectedObject() instanceof PFParagraph) {
                HtmlPreviewDialog dlg = preview.createParagraphEditor();
                if (dlg != null) {
                    dlg.setVisible(true);
                }
            }
        }
    }

    /**
     * True when the point lies within 10 units of the resize handle, edge included, measured in
     * the selected page's untransformed coordinates.
     */
    private boolean isNearCorner(Point p) {

        Point handle = preview.getHandlePoint();
        if (handle == null) {
            return false;
        }
                    
        // Convert the mouse click  into source image coordinates
        Point initialpoint = new Point();
        initialpoint = inverseTransformPoint(p, preview.indexOfSelectedPage());

        // Compute the distance between the click and the handle
        // and return the result
        double distance = initialpoint.distance(handle.x, handle.y);
        if (distance < 10) {
            return true;
        } else if (distance == 10) {
            return true;
        }

        return false;
    }

    private boolean isPointOnPage(Point p, int pageno) {
        p = inverseTransformPoint(p, pageno);
        return PFPreviewHelper.isPointInPrintableArea(p,
                preview.getDocument().getPage(pageno));
    }

    private PFPage pageAt(Point p) {
        PFPage dest = null;
        // Page index from the vertical position, each page followed by a gap of 10.
        p = inverseTransformPoint(p, 0);
        double pageHeight = preview.getDocument().getPage(0)
                .getPageFormat().getPageFormat().getHeight() + 10;
        int level = (int) Math.floor (p.y / pageHeight);
        dest = preview.getDocument().getPage(level);
        return dest;
    }

    /**
     * Returns (0, 0) when no page transforms exist or the transform cannot be inverted. The latter
     * is reported first.
     */
    private Point inverseTransformPoint(Point p, int level) {
        Point m = new Point();
        try {
           if (preview.pageTransforms == null || preview.pageTransforms.length <= 0) {
                return m;
            }  else { 
                preview.pageTransforms[level].inverseTransform(p, m);
            }
        } catch (NoninvertibleTransformException ex) {
            ErrorReport.process(ex);
        }
        return m;
    }

    /**
     * Finds the selected print objects at the point <code>p</code>. For
     * overlapping print objects the first one found will be selected.
     * @param p
     * @param index
     */
    private void selectObjectsAt(Point p, int index) {

        // We need to search through them to find the first one hit
        PFPage page = preview.getDocument().getPage(index);
        // Objects are tested in page order. The point stays in viewport coordinates and is checked
        // against each object's transformed outline.
        for (PFPrintObject io : page.getObjects()) {
            Rectangle r = io.getRectangle();
            // Compute the print object rectangle at this scaling.
            Shape s = preview.pageTransforms[index].createTransformedShape(r);
            if (s.contains(p)) {
                preview.select(io);
                return;
            }
        }

    }
    
    /**
     * Returns a moved clone and leaves the selection untouched. inc is press minus current point,
     * so subtracting it follows the pointer. For example, x = 100 with inc.x = -20 gives 120.
     */
    private PFPrintObject createMovedCopy(Point inc) {
        PFPoint p =
                (PFPoint) preview.getSelectedObject().getPosition().clone();
        PFUnit x = p.getX();
        PFUnit y = p.getY();
        Point2D loc = new Point2D.Double(x.getPoints() - inc.x,
                y.getPoints() - inc.y);
        // Adjust the target increment to the grid when the grid is visible.
        if (preview.isGridEnabled()) {
            loc = snapToGrid(loc);
        }
        // Compute new point.
        x.setPoints(loc.getX());
        y.setPoints(loc.getY());
        p.setLocation(x, y);
        PFPrintObject sel = (PFPrintObject) preview.getSelectedObject().clone();
        sel.setPosition(p);
        return sel;
    }
    
    /**
     * Snaps down to the grid line at or before the point. For example, height 800 with 10
     * horizontal lines maps y = 437 to index 5, and then to 800 * 5 / 10 = 400.
     */
    private Point2D snapToGrid(Point2D p) {
        Point2D dest = (Point2D) p.clone();
        PFPrintObject po = preview.getSelectedObject();

        PFSize s = po.getPage().getPrintableAreaSize();
        // Convert to points for integer manipulation.
        int pointsH = (int) s.getHeight().getPoints();
        // Compute grid index.
        int gy = (int) (p.getY() * preview.horizontalLines / pointsH);
        // Convert back to correct point size.
        double y = pointsH * gy / preview.horizontalLines;
        // Convert to points for integer manipulation.
        int pointsW = (int) s.getWidth().getPoints();
        // Compute grid index.
        int gx = (int) (p.getX() * preview.verticalLines / pointsW);
        // Convert back to correct point size.
        double x = pointsW * gx / preview.verticalLines;
        dest.setLocation(new Point2D.Double(x, y));
        return dest;
    }

    /**
     * p is press minus current point in page units. Subtracting it grows the size when dragging
     * right or down. The result is checked against the selection's own page.
     */
    boolean isResizeValid(Point p) {

        PFPrintObject selection = preview.getSelectedObject();
        if (selection == null) {
            return false;
        }
        // Compute new point.
        PFSize s = (PFSize) preview.getSelectedObject().getSize().clone();
        PFUnit x = s.getWidth();
        x.setPoints(x.getPoints() - p.x);
        PFUnit y = s.getHeight();
        y.setPoints(y.getPoints() - p.y);
        s.setWidth(x);
        s.setHeight(y);
        PFPrintObject sel = (PFPrintObject) preview.getSelectedObject().clone();
        sel.setSize(s);
        return isInsidePage(sel.getRectangle(), preview.getSelectedObject().getPage());
    }
    
    /**
     * Checks the moved copy against dest rather than the selection's page.
     */
    boolean isMoveValid(Point p, PFPage dest) {

        PFPrintObject selection = preview.getSelectedObject();
        if (selection == null) {
            return false;
        }
        // Compute new point.
        PFPoint pt = (PFPoint) preview.getSelectedObject().getPosition().clone();
        PFUnit x = pt.getX();
        x.setPoints(x.getPoints() - p.x);
        PFUnit y = pt.getY();
        y.setPoints(y.getPoints() - p.y);
        pt.setLocation(x, y);
        PFPrintObject sel = (PFPrintObject) preview.getSelectedObject().clone();
        sel.setPosition(pt);
        return isInsidePage(sel.getRectangle(), dest);
    }

    /**
     * Valid only if the rectangle lies in the printable area and touches no other object on that
     * page.
     */
    private boolean isInsidePage(Rectangle r, PFPage page) {
        boolean valid = true;        
                      
        // Check the mouse is within the print content area.
        boolean insideContentArea = PFPreviewHelper.isRectangleInPrintableArea(r, page);
        
        if (insideContentArea) {
            // Does the resize or move cause an intersection with another
            // object? If so disable this operation.
            boolean overlap = overlapsOtherObject(r, page);
            if (overlap) {
                valid = false;
            }
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * The selection itself is skipped through equals. Rectangles that only share an edge do not
     * count as intersecting.
     */
    private boolean overlapsOtherObject(Rectangle r, PFPage page) {
        boolean overlap = false;
        // Am I intersecting with another object? Then abort.
        for (PFPrintObject io : page.getObjects()) {
            if (!io.equals(preview.getSelectedObject())) {
                Rectangle ior = io.getRectangle();
                if (ior.intersects(r)) {
                    overlap = true;
                    break;
                }
            }
        }
        return overlap;
    }

    /**
     * Change <code>resizing</code> to true if a resize operation is taking
     * place.
     * @param aResize
     */
    void setResizing(boolean aResize) {
        this.resizing = aResize;
    }

    /**
     * Sets the press point in the viewport.
     *
     * @param x x coordinate of press point in viewport.
     * @param y y coordinate of press point in viewport.
     */
    void setPressPoint(int x, int y) {
        this.pressPoint = new Point(x, y);
    }

    /**
     * Sets the last point in the viewport.
     *
     * @param p
     */
    void setLastPoint(Point p) {
        this.lastPoint = p;
    }

    /**
     * Null outside a drag and after each release.
     */
    public Rectangle getNewR() {
        return newRect;
    }
}
