/*
 * Renders the pages of the owning preview's document stacked vertically at the current zoom and
 * lets the user edit them: select, move, resize, delete and insert print objects. paint draws each
 * page sheet with its content, the selection border, the resize handle and an optional grid. It
 * also records one transform per page in pageTransforms, which drawOutline later reuses to draw
 * XOR drag outlines outside a paint cycle. Deleting with flowObjects and inserting with
 * insertObject both reposition neighbouring objects. Insertion can push overflowing objects onto
 * following pages, creating pages as needed. Deletions are collected into one CompoundEdit handed
 * to undoManager so undo and redo treat them as a single step.
 */
package com.miroria.api.print.framework.preview;

import com.miroria.api.controls.Messages;
import com.miroria.api.print.framework.PFDocument;
import com.miroria.api.print.framework.PFFrame;
import com.miroria.api.print.framework.PFImage;
import com.miroria.api.print.framework.PFPage;
import com.miroria.api.print.framework.PFPageFormat;
import com.miroria.api.print.framework.PFParagraph;
import com.miroria.api.print.framework.PFPoint;
import com.miroria.api.print.framework.PFPrintObject;
import com.miroria.api.print.framework.PFResizable;
import com.miroria.api.print.framework.PFSize;
import com.miroria.api.print.framework.PFUnit;
import com.miroria.api.print.framework.undoableedits.AddEdit;
import com.miroria.api.print.framework.undoableedits.DeleteEdit;
import com.miroria.api.print.framework.undoableedits.MovedEdit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.event.ChangeListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;

class EditCanvas extends PFAbstractPreview.GeneralPagePanel {
    /**
     * Current selection, or null. Painting, the grid offsets, drawOutline and flowObjects all read
     * it, and the grid helpers need it non-null because they take the page from it.
     */
    private PFPrintObject selectedObject;
    /**
     * Bottom-right corner of the selection in page units, recomputed by paint when the selection
     * is PFResizable and set to null otherwise.
     */
    Point handlePoint = null;
    ChangeUndoManager undoManager = new ChangeUndoManager();
    PreviewMouseHandler mouseHandler = new PreviewMouseHandler(this);
    private boolean gridEnabled = false;
    /**
     * Number of rows the printable height is split into; despite the name it drives the Y axis of
     * the grid and of snapping.
     */
    int horizontalLines = 20;
    /**
     * Number of columns the printable width is split into, used for the X axis.
     */
    int verticalLines = 10;
    /**
     * When false, paint skips the grey backdrop, the white sheets and the page content, but still
     * draws selection and grid.
     */
    private boolean pageBackgroundVisible = true;
    /**
     * One transform per page, captured during paint; drawOutline indexes it by page, so paint must
     * have run since the page count last changed.
     */
    AffineTransform[] pageTransforms = null;
    final PFEditablePreview owner;
    /**
     * Prefixes printed by select and dumpObjectTree, filled once when the class loads.
     */
    private static final String[] strings;

    static {
        strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
    }

    // reverses the XOR encoding of the string table
    private static String decode(String encoded) {
        // Each character is XORed with a key that repeats every five positions. Because XOR is its
        // own inverse, running the same key sequence again restores the input; the result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    EditCanvas(PFEditablePreview previewEdit) {
        // Qualified superclass constructor call: GeneralPagePanel is an inner class, so
        // previewEdit becomes its enclosing instance.
        previewEdit.super();
        owner = previewEdit;
        // One handler receives both press/release and motion events, so drag state lives in a
        // single object.
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addKeyListener(new EditableKeyAdapter(this, previewEdit));
    }

    /**
     * Set the number of horizontal lines per page of the grid.
     *
     * @param hlines the number of lines
     * @see #setVerticalLines(int)
     */
    public void setHorizontalLines(int hlines) {
        // Must be positive before snapping is used, since snapToGridPoint divides the page height
        // by it; repaint shows the new grid at once.
        horizontalLines = hlines;
        repaint();
    }

    /**
     * Set the number of vertical lines per page of the grid.
     *
     * @param vlines the number of lines
     * @see #setHorizontalLines(int)
     */
    public void setVerticalLines(int vlines) {
        verticalLines = vlines;
        repaint();
    }

    void setGridEnabled(boolean gridEnabled) {
        this.gridEnabled = gridEnabled;
        repaint();
    }

    boolean isGridEnabled() {
        return gridEnabled;
    }

    /**
     * A failed undo is reported with an audible signal instead of an exception, and the canvas is
     * repainted only when something changed.
     */
    void undo() {
        try {
            undoManager.undo();
            repaint();
        }
        catch (CannotUndoException ex) {
            Messages.sound(1);
        }
    }

    /**
     * Same pattern as undo: a CannotRedoException becomes a sound and no repaint.
     */
    void redo() {
        try {
            undoManager.redo();
            this.repaint();
        }
        catch (CannotRedoException ex) {
            Messages.sound(1);
        }

    }

    /**
     * Deletes the selection and lets objects below it and on following pages move up.
     */
    void flowAllObjects() {
        flowObjects(true);
    }

    /**
     * Remove the selected object from its page and pull objects of the following pages
     * up into the freed space.
     *
     * @param moving true if following objects in the page should be also moved. False otherwise.
     */
    void flowObjects(boolean moving) {
        // moveOthers turns on once the page holding the selection has been processed, so only
        // later pages donate objects. lastSourcePage stays fixed on that page for the rest of the
        // walk.
        boolean moveOthers = false;
        PFPage lastSourcePage = null;
        CompoundEdit compoundEdit = new CompoundEdit();
        for (int i = 0; i < owner.document.getPageCount(); i++) {
            PFPage page = owner.document.getPage(i);
            // Runs before the selection check below, so the page that holds the selection never
            // pulls objects into itself.
            if (moveOthers && moving) {
                double availableSpace = 0;
                PFPrintObject objectToMove = null;
                do {
                    // Default start is the printable top of the current page, used when the
                    // receiving page has become empty.
                    double spaceUsed = page.getPrintableAreaOrigin().getY().getPoints();
                    if (lastSourcePage != null && !lastSourcePage.isEmpty()) {
                        // check last object bounds
                        PFPrintObject lastObjectInPreviousPage = lastSourcePage
                                .getObjects().get(lastSourcePage.getObjects().size() - 1);
                        //move to next top
                        spaceUsed = lastObjectInPreviousPage.getRectangle().y + lastObjectInPreviousPage
                                .getRectangle().height;
                    }
                    // Example: printable height 700 and the last remaining object ending at y 500
                    // give 200 points free, so a leading object 150 high is moved to y 500.
                    availableSpace = page.getPrintableAreaSize().getHeight().getPoints()
                            - spaceUsed;
                    // Only the first object of the donating page is considered each round, so
                    // objects are pulled in list order.
                    objectToMove = page.getObjects().get(0);
                    // check object currently being moved against space available
                    if (lastSourcePage == null || availableSpace < objectToMove.getRectangle().height) {
                        break;
                    }
                    // Detaches the object from its donor page and, when moving, lifts the donor's
                    // lower objects by its height.
                    removeAndShiftObjects(page, objectToMove, compoundEdit, moving);
                    // The add is recorded before it happens so the compound edit replays removal,
                    // addition and move in order.
                    compoundEdit.addEdit(new AddEdit(lastSourcePage, objectToMove));
                    lastSourcePage.add(objectToMove);
                    PFUnit viewerUnitY = objectToMove.getPosition().getY();
                    viewerUnitY.setPoints(spaceUsed);
                    PFPoint newPosition = new PFPoint(objectToMove.getPosition().getX(), viewerUnitY);

                    // MovedEdit receives the new position first and the previous one second, the
                    // same order removeAndShiftObjects uses.
                    compoundEdit.addEdit(new MovedEdit(objectToMove, newPosition, objectToMove
                            .getPosition()));
                    objectToMove.setPosition(newPosition);
                    if (objectToMove == null) {
                        break;
                    }
                } while (availableSpace >= objectToMove.getRectangle().height && !page.isEmpty());

            }
            // is selected?
            if (page.contains(selectedObject)) {
                // Removal goes through the same helper, so with moving true the objects below the
                // selection on its page close the gap.
                removeAndShiftObjects(page, selectedObject, compoundEdit, moving);
                selectedObject = null;
                lastSourcePage = page;
                moveOthers = true;
            }

        }
        // Pages are cleaned and repainted only when a selection was found and removed, and
        // cleanPages adds its work to the same compound edit.
        if (lastSourcePage != null) {
            owner.document.cleanPages(compoundEdit);
            this.pageBackgroundVisible = true;
            repaint();
        }
        // A CompoundEdit cannot be undone while still in progress, so it is ended before the
        // manager gets it; it is added even when it holds no edits.
        compoundEdit.end();
        undoManager.addEdit(compoundEdit);

    }

    /**
     * Return the rectangle that indicates the new selectedObject size given a mouse  mouse position.
     *
     * @param point position of mouse at corner indicating new size
     * @return rectangle that contains the new selectedObject size
     */
    Rectangle computeSizeRectangle(Point point) {
        // Returns null when nothing is selected or the dragged size is not positive; otherwise
        // draws the black XOR outline and returns the rectangle.
        Rectangle selectionRectangle = null;
        if (selectedObject == null) {
            return null;
        }
        selectionRectangle = (Rectangle) selectedObject.getRectangle().clone();

        Point newPoint = (Point) point.clone();
        // compute new point according selectedObject proportions if it contains an image
        double ratio = selectedObject.getSize().getWidth().getPoints()
                / selectedObject.getSize().getHeight().getPoints();
        // Only objects that are or directly contain an image keep their aspect ratio. The axis the
        // mouse has overshot more decides the size, and the other coordinate is derived from it.
        if (containsImage()) {
            if ((point.x - selectionRectangle.x - selectionRectangle.width) / ratio
                    > (point.y - selectionRectangle.y - selectionRectangle.height) * ratio) {

                // Example: rect at 0,0 of 200 by 100 (ratio 2), mouse at 260,110. The X overshoot
                // 60/2=30 beats the Y overshoot 10*2=20, so y becomes 100+60/2=130 and the corner
                // is 260,130, still 2:1.
                newPoint.setLocation(point.x, selectionRectangle.y + selectionRectangle.height
                        + (point.x - (selectionRectangle.x + selectionRectangle.width)) / ratio);
            } else {
                newPoint.setLocation(selectionRectangle.x + selectionRectangle.width
                        + (point.y - (selectionRectangle.y + selectionRectangle.height)) * ratio,
                        point.y);
            }
        }
        if (gridEnabled) newPoint = snapToGridPoint(newPoint, ratio);

        Point viewPosition = this.owner.scrollPane.getViewport().getViewPosition();
        // The origin is shifted by the scroll position converted to page units, and the size runs
        // from the original origin to the adjusted corner.
        Rectangle finalRect = new Rectangle(selectionRectangle.x
                + Double.valueOf(viewPosition.x / zoom).intValue(), selectionRectangle.y
                + Double.valueOf(viewPosition.y / zoom).intValue(), newPoint.x - selectionRectangle.x,
                newPoint.y - selectionRectangle.y);

        if (finalRect.width > 0 && finalRect.height > 0) {
            drawOutline(finalRect, Color.black);
        } else {
            return null;
        }
        return finalRect;
    }

    /**
     * Moves the corner to the nearest grid line along whichever of the four directions is
     * shortest. It adjusts the other coordinate by the aspect ratio so proportions hold.
     */
    private Point snapToGridPoint(Point point, double ratio) {
        Point newPoint = (Point) point.clone();
        PFSize printableArea = selectedObject.getPage().getPrintableAreaSize();
        int pageWidth = (int) printableArea.getWidth().getPoints();
        int pageHeight = (int) printableArea.getHeight().getPoints();
        // Integer division happens before conversion to double, so cell sizes are whole points.
        double horizontalGapWidth = pageWidth / verticalLines;
        int offsetX = gridOffsetX(newPoint);
        // offsetX is the distance back to the previous column line and dxBack the distance forward
        // to the next one; the Y pair below works the same way.
        int dxBack = (int) (horizontalGapWidth - offsetX);
        double verticalGapHeight = pageHeight / horizontalLines;
        int offsetY = gridOffsetY(newPoint);
        int dyBack = (int) (verticalGapHeight - offsetY);
        // Example with cells 50 wide: offsets 10 back and 40 forward on X, 20 up and 10 down on Y.
        // Because 10<10 fails, the first branch is skipped. 40<20 and 20<10 fail too, so the
        // corner moves down 10 and right 10*ratio; ties fall through to later branches.
        if (offsetX < dxBack && offsetX < offsetY && offsetX < dyBack) {
            newPoint.setLocation(new Point(newPoint.x - offsetX, newPoint.y
                    - (int) (offsetX / ratio)));
        } else if (dxBack < offsetY && dxBack < dyBack) {
            newPoint.setLocation(new Point(newPoint.x + dxBack, newPoint.y
                    + (int) (dxBack / ratio)));
        } else if (offsetY < dyBack) {
            newPoint.setLocation(new Point(newPoint.x - (int) (offsetY * ratio), newPoint.y - offsetY));
        } else {
            newPoint.setLocation(new Point(newPoint.x + (int) (dyBack * ratio), newPoint.y + dyBack));
        }
        return newPoint;
    }

    /**
     * Compute the new selectedObject position given the current mouse position while in dragging mode.
     *
     * @param point current mouse position
     */
    Rectangle computeMoveRectangle(Point point) {

        // Returns null without a selection; otherwise draws a blue XOR outline at the computed
        // place and returns it.
        if (selectedObject == null) {
            return null;
        }
        Rectangle newRect = (Rectangle) selectedObject.getRectangle().clone();
        Point currentLocation = newRect.getLocation();
        // Offset from the mouse to the object's current top-left corner, snapped to a cell corner
        // when the grid is on.
        Point diff = new Point(currentLocation.x - point.x, currentLocation.y - point.y);
        if (gridEnabled) {
            diff = (Point) toGridOrigin(diff);
        }
        // The scroll position divided by zoom gives the page-unit origin the offset is added to.
        Point origin = toPageCoordinates(this.owner.scrollPane.getViewport().getViewPosition());
        newRect.setLocation(origin.x + diff.x, origin.y + diff.y);
        drawOutline(newRect, Color.blue);
        return newRect;

    }

    /**
     * Snaps to the top-left corner of the grid cell containing the point
     *
     * @param p a point to snap
     * @return top-left point of the cell
     */
    Point2D toGridOrigin(Point2D p) {
        // Example: printable left 50, width 500, 10 columns: x 177 gives column (127*10/500)=2 and
        // offset 127-100=27, so x snaps to 150.
        Point2D newPoint = (Point2D) p.clone();
        int dx = gridOffsetX(newPoint);
        int dy = gridOffsetY(newPoint);
        newPoint.setLocation(new Point2D.Double(newPoint.getX() - dx, newPoint.getY() - dy));
        return newPoint;
    }

    private int gridOffsetY(Point2D p) {
        PFPage page = selectedObject.getPage();

        PFPoint origin = page.getPrintableAreaOrigin();
        PFSize size = page.getPrintableAreaSize();
        int top = (int) origin.getY().getPoints();
        int pageHeight = (int) size.getHeight().getPoints();
        // Row index truncates toward zero, so a point above the printable top gets row 0 and a
        // negative offset.
        int numberY = (int) ((p.getY() - top) * horizontalLines / pageHeight);
        // Distance from the point down to the start of its row; integer arithmetic keeps row
        // starts on the same positions drawGrid uses.
        int dy = (int) (p.getY() - top - pageHeight * numberY / horizontalLines);
        return dy;
    }

    private int gridOffsetX(Point2D p) {
        PFPage page = selectedObject.getPage();

        PFPoint origin = page.getPrintableAreaOrigin();
        PFSize size = page.getPrintableAreaSize();
        int pageWidth = (int) size.getWidth().getPoints();
        int left = (int) origin.getX().getPoints();
        // Column index from the printable left edge of the selected object's page; same truncation
        // as the Y case.
        int numberX = (int) ((p.getX() - left) * verticalLines / pageWidth);
        int dx = (int) (p.getX() - left - pageWidth * numberX / verticalLines);
        return dx;
    }

    void drawOutline(Rectangle r, Color color) {
        if (selectedObject == null) {
            return;
        }
        // Draws straight onto the component's graphics, outside paint, so the outline appears
        // during a drag without a full repaint.
        Graphics2D gr = (Graphics2D) getGraphics();
        AffineTransform originalTransform = gr.getTransform();
        int indexOfPage = indexOfSelectedPage();

        // Reuses the page transform captured in paint so the rectangle, in page units, lands on
        // the selected page at the current zoom and scroll.
        gr.setTransform((AffineTransform) pageTransforms[indexOfPage].clone());
        Object oldHint = gr.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // Antialiasing is off so XOR pixels are exact; drawing the same rectangle twice in XOR
        // mode restores what was underneath.
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        gr.setXORMode(Color.white);
        gr.setColor(color);
        gr.draw(r);
        // Paint mode, the antialias hint and the transform are restored so later drawing on this
        // graphics is unaffected.
        gr.setPaintMode();
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
        gr.setTransform(originalTransform);

    }

    private boolean containsImage() {
        if (selectedObject instanceof PFImage) {
            return true;
        }
        boolean found = false;
        // Only direct children of a frame are checked; images nested deeper do not count.
        if (selectedObject instanceof PFFrame) {
            for (Iterator iterator = selectedObject.getObjects().iterator(); iterator.hasNext();) {
                if ((PFPrintObject) iterator.next() instanceof PFImage) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    Point toViewport(Point p) {
        Point viewportPosition = this.owner.scrollPane.getViewport().getViewPosition();
        // Modifies the given point in place and returns that same instance.
        p.setLocation(p.x - viewportPosition.x, p.y - viewportPosition.y);
        return p;
    }

    Point toPageCoordinates(Point p) {
        Point newP = new Point();
        // Divides by zoom and truncates: 300,150 at zoom 1.5 becomes 200,100.
        newP = new Point((Double.valueOf(p.x / zoom).intValue()),
                (Double.valueOf(p.y / zoom).intValue()));
        return newP;
    }

    int indexOfSelectedPage() {
        int count;
        // Linear search by equals; requires a selection whose page belongs to the document, and
        // returns that page's position in it.
        for (count = 0; !this.owner.document.getPage(count).equals(
                selectedObject.getPage()); count++)
            ;
        return count;
    }

    private void removeAndShiftObjects(PFPage page, PFPrintObject current, CompoundEdit compoundEdit,
                                       boolean moveOthers) {

        // The vertical band occupied by the object being removed decides which neighbours may
        // shift.
        double minY = current.getRectangle().y;
        double maxY = minY + current.getRectangle().height;
        ArrayList shiftList = new ArrayList(page.getObjects().size());
        boolean moving = true;
        if (moveOthers) {
            // Scanning stops at the first blocker. Objects collected earlier are then left in
            // place too, because shifting happens only when no object blocks.
            for (Iterator iterator = page.getObjects().iterator(); iterator.hasNext() && moving;) {
                PFPrintObject printObject = (PFPrintObject) iterator.next();

                if (printObject != current) {
                    double minYObject = printObject.getRectangle().y;
                    double maxYObject = minYObject + printObject.getRectangle().height;
                    // Objects starting below the removed object's bottom edge are candidates to
                    // move up.
                    if (minYObject > maxY) {
                        shiftList.add(printObject);
                    } else if ((minYObject > minY) || (maxYObject >= minY)) {
                        moving = false;
                    }
                }
            }
            if (moving && !shiftList.isEmpty()) {
                for (Iterator shiftingIterator = shiftList.iterator(); shiftingIterator.hasNext()
                        && moving;) {
                    PFPrintObject printObject = (PFPrintObject) shiftingIterator.next();
                    PFPoint position = (PFPoint) printObject.getPosition().clone();

                    // Each shifted object moves up by the removed object's height, not by the gap:
                    // removing y 100 height 50 moves an object at y 200 to y 150.
                    double newY = position.getY().getPoints() - current.getRectangle().height;
                    PFUnit viewerUnit = (PFUnit) position.getY().clone();
                    viewerUnit.setPoints(newY);

                    PFPoint newPosition = new PFPoint(position.getX(), viewerUnit);
                    compoundEdit.addEdit(new MovedEdit(printObject, newPosition, position));
                    printObject.setPosition(newPosition);
                }
            }
        }
        // The object is removed in every case; the shifts happen only with moveOthers true.
        page.remove(current);
        compoundEdit.addEdit(new DeleteEdit(page, current));

    }

    void insertObject(PFPrintObject printObject, PFPoint position, int pageIndex, boolean shiftObjects,
                      boolean shiftDown, double deltaY) {
        // Position and page are set before select, because reflowFromPage reads the selection's
        // rectangle to decide what to push down.
        printObject.setPosition(position);
        this.owner.document.getPage(pageIndex).add(printObject);
        select(printObject);
        reflowFromPage(pageIndex, shiftObjects, shiftDown, deltaY);

    }

    void insertObject(PFPrintObject printObject, PFPoint position, int pageIndex, double deltaY) {
        // Inserts without shifting objects below or on the same row as trailing objects.
        insertObject(printObject, position, pageIndex, false, false, deltaY);

    }

    /**
     * Makes room for the just-inserted selection on the given page, then carries anything pushed
     * out of the printable area onto the next page, one object at a time.
     */
    private void reflowFromPage(int pageIndex, boolean shiftObjects, boolean shiftDown, double deltaY) {
        // Objects above the inserted object's top are never touched; only those starting lower or
        // on the same top row are classified.
        Rectangle rectToReflow = selectedObject.getRectangle();
        double topRowToReflow = rectToReflow.y;
        PFPage page = this.owner.document.getPage(pageIndex);

        ArrayList leadingObjects = new ArrayList(page.getObjects().size());
        ArrayList trailingObjects = new ArrayList(page.getObjects().size());
        boolean objectsOverlapping = false;
        for (Iterator iterator = page.getObjects().iterator(); iterator.hasNext();) {
            PFPrintObject printObject = (PFPrintObject) iterator.next();
            if (printObject == selectedObject) continue;
            Rectangle rect = printObject.getRectangle();
            if (rect.y > topRowToReflow) {
                // With shiftObjects, lower objects are only moved when one of the trailing objects
                // overlaps the inserted one; without it they are always moved.
                if (shiftObjects) {

                    trailingObjects.add(printObject);

                    if (rectToReflow.intersects(rect)) {
                        objectsOverlapping = true;
                    }
                } else {
                    if (rectToReflow.intersects(rect)) {
                        objectsOverlapping = true;
                        leadingObjects.add(printObject);
                    } else {
                        leadingObjects.add(printObject);
                    }
                }
            } else {
                if (rect.y == topRowToReflow) {

                    double edge = rectToReflow.getX();
                    // On the same row, shiftDown pushes the object down instead of treating it as
                    // trailing.
                    if (shiftDown) {
                        leadingObjects.add(printObject);
                        continue;
                    } else if (rect.x < edge) {
                        continue;

                    }

                    if (getComponentOrientation().isLeftToRight())
                    {
                        trailingObjects.add(printObject);
                        if (rectToReflow.intersects(rect)) {
                            objectsOverlapping = true;
                        }
                    }

                }

            }
        }
        // Trailing objects move only if at least one of them overlaps the inserted object; then
        // all of them join the leading list.
        if (objectsOverlapping) {
            leadingObjects.addAll(trailingObjects);
        }
        Stack objectsToRemove = new Stack();
        if (!leadingObjects.isEmpty()) {
            for (Iterator iter = leadingObjects.iterator(); iter.hasNext();) {
                PFPrintObject obj = (PFPrintObject) iter.next();
                PFPoint position = (PFPoint) obj.getPosition().clone();
                double newY = position.getY().getPoints();
                // Objects below move by deltaY; same-row objects move by the inserted object's
                // height so they sit directly under it.
                if (obj.getRectangle().getY() != rectToReflow.getY()) {
                    newY = newY + deltaY;
                } else {
                    newY = newY + rectToReflow.getHeight();
                }
                PFUnit y = (PFUnit) position.getY().clone();
                y.setPoints(newY);
                obj.setPosition(new PFPoint(position.getX(), y));

                Rectangle positionedObjectRect = obj.getRectangle();
                // Objects no longer inside the printable area are stacked for transfer to the next
                // page.
                if (!PFPreviewHelper.isRectangleInPrintableArea(positionedObjectRect, page)) {
                    objectsToRemove.push(obj);
                }
            }
        }

        PFPage page2 = this.owner.document.getPage(pageIndex + 1);
        // move objects to following pages recursively
        boolean firstObject = true;
        double lastObjectTop = -1;
        // The stack pops in reverse order, so the last object found to overflow is moved first.
        while (!objectsToRemove.isEmpty()) {
            // When no following page is returned, one is created with a copy of this page's format
            // and appended.
            if (page2 == null) {
                PFPageFormat pageFormat = (PFPageFormat) page.getPageFormat().clone();
                page2 = new PFPage();
                page2.setPageFormat(pageFormat);
                this.owner.document.addPage(page2);
            }
            PFPrintObject objectToMove = null;
            objectToMove = (PFPrintObject) objectsToRemove.pop();
            boolean sameRow = false;
            // check whether same row
            if (lastObjectTop != objectToMove.getPosition().getY().getPoints()) {
                // check whether other pending objects share the row
                for (Iterator iter = objectsToRemove.iterator(); iter.hasNext();) {
                    PFPrintObject element = (PFPrintObject) iter.next();
                    if (element.getPosition().getY().getPoints() == objectToMove.getPosition()
                            .getY().getPoints()) {
                        sameRow = true;
                        lastObjectTop = objectToMove.getPosition().getY().getPoints();
                        break;
                    }
                }
            }
            // Removed with a throwaway edit and no shifting, so the transfer itself is not
            // recorded for undo.
            removeAndShiftObjects(page, objectToMove, new CompoundEdit(), false);

            select(objectToMove);
            // Placed at the top of the next page before recomputing layout; the next insertion
            // reflow then pushes it below what it overlaps.
            objectToMove.getPosition().getY().setPoints(0);

            objectToMove.computePositionAndSize();
            double objectHeight;
            // Paragraphs use their text height as the shift amount, other objects their drawing
            // height.
            if (objectToMove instanceof PFParagraph) {
                objectHeight = ((PFParagraph) objectToMove).getTextHeight().getPoints();
            } else
            {
                objectHeight = objectToMove.getDrawingSize().getHeight().getPoints();
            }
            // insertObject reflows the next page in turn, so overflow cascades page by page. The
            // first object inserts plainly, later ones push trailing objects, and objects on a
            // shared row push others down.
            insertObject(objectToMove, objectToMove.getPosition(), pageIndex + 1,
                    !firstObject && !sameRow, sameRow, objectHeight);

            firstObject = false;
        }
        return;
    }

    /**
     * Storing null clears the selection without output; a non-null object is printed with its
     * class, rectangle and whole child tree.
     */
    void select(PFPrintObject selectedObject) {
        this.selectedObject = selectedObject;
        if (selectedObject == null) return;
        System.out.println(strings[3] + selectedObject.getClass().getName());
        System.out.println(strings[2] + selectedObject.getRectangle());
        dumpObjectTree(this.selectedObject.children());

    }

    /**
     * Depth-first walk printing each descendant's class and rectangle before recursing into its
     * children.
     */
    private void dumpObjectTree(Iterator<PFPrintObject> children) {
        while (children.hasNext()) {
            PFPrintObject child = children.next();
            System.out.println(strings[1] + child.getClass().getName());
            System.out.println(strings[0] + child.getRectangle());
            dumpObjectTree(child.children());

        }
    }

    void updateScrollPosition(int x, int y) {
        // Forwards the position to the mouse handler's press point.
        mouseHandler.setPressPoint(x, y);
    }

    PFPrintObject getSelectedObject() {
        return selectedObject;
    }

    HtmlPreviewDialog createParagraphEditor() {
        // Only paragraphs get an editor; it opens as a 400 by 500 editable dialog preloaded with
        // the paragraph's HTML, and any other selection yields null.
        if (selectedObject != null && selectedObject instanceof PFParagraph) {
            HtmlPreviewDialog d = new HtmlPreviewDialog(this);
            d.setFocusable(true);
            d.setSize(400, 500);
            d.getEditorPane().setText(((PFParagraph) selectedObject).getHtml());
            d.getEditorPane().setEditable(true);
            return d;
        } else {
            return null;
        }
    }

    void setMouseDragEnabled(boolean v) {
        mouseHandler.setResizing(v);
    }

    PFDocument getDocument() {
        return this.owner.document;
    }

    Point getHandlePoint() {
        return handlePoint;
    }

    void updateMousePosition(Point point) {
        mouseHandler.setLastPoint(point);
    }

    /**
     * Listeners are notified through the undo manager whenever undoable state changes.
     */
    void addChangeListener(ChangeListener listener) {
        undoManager.addChangeListener(listener);
    }

    Rectangle getNewRectangle() {
        return mouseHandler.getNewR();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // The array is rebuilt whenever the page count changes, which drops all recorded
        // transforms until this pass refills them.
        if (pageTransforms == null
                || pageTransforms.length != this.owner.document.getPageCount()) {
            pageTransforms = new AffineTransform[this.owner.document.getPageCount()]; // reset

        }
        Dimension d = getSize();
        Graphics2D g2 = (Graphics2D) g;

        AffineTransform oldTransform = g2.getTransform();
        Object renderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The grey backdrop is filled in device space before scaling, so it covers the whole
        // component at any zoom.
        if (pageBackgroundVisible) {
            g2.setColor(new Color(150, 150, 150));
            g2.fillRect(0, 0, d.width, d.height);

        }
        // Scale first, then a 10-point margin, so the margin also grows with zoom.
        g2.scale(zoom, zoom);
        g2.translate(10, 10);

        double dy = 0;
        double addy = 0;
        for (int i = 0; i < owner.document.getPageCount(); i++) {
            PFPage page = owner.document.getPage(i);
            PageFormat pageFormat = page.getPageFormat().getPageFormat();
            // Translation accumulates: each page starts below the previous one by its height plus
            // 10. With 842-high pages, page 0 sits at y 10 and page 1 at y 862 in page units.
            g2.translate(0, dy);
            // correr grfico a la altura correspondiente
            // dibujar el papel de la pgina
            int width = (int) pageFormat.getWidth();
            int height = (int) pageFormat.getHeight();
            if (pageBackgroundVisible) {
                g2.setColor(Color.white);
                // The sheet is filled one point in from the border drawn at 0,0, and content is
                // printed with page index 0.
                g2.fillRect(1, 1, width, height);
                g2.setColor(Color.black);
                g2.drawRect(0, 0, width, height);
                page.print(g2, pageFormat, 0);
            }
            dy = height + 10;
            addy += height + 10;
            // Stores the transform of this page after its translation, which drawOutline needs to
            // map page coordinates to screen.
            if (pageTransforms[i] == null || !pageTransforms[i].equals(g2.getTransform()))
                pageTransforms[i] = g2.getTransform();

            // paint selected object borders
            if (selectedObject != null && page.getObjects().contains(selectedObject)) {

                BasicStroke tinyStroke = new BasicStroke(2.0f);
                g2.setColor(Color.red);
                g2.setStroke(tinyStroke);

                Rectangle selectionRectangle = (Rectangle) selectedObject.getRectangle().clone();
                g2.draw(selectionRectangle);
                // paint drag handle
                if (selectedObject instanceof PFResizable) {
                    BasicStroke slimStroke = new BasicStroke(1.0f);
                    g2.setColor(Color.black);
                    g2.setStroke(slimStroke);
                    handlePoint = new Point(selectionRectangle.x + selectionRectangle.width,
                            selectionRectangle.y + selectionRectangle.height);
                    // A 6 by 6 square centered on the bottom-right corner marks where dragging
                    // resizes.
                    g2.draw(new Rectangle(handlePoint.x - 3, handlePoint.y - 3, 6, 6));

                } else {
                    handlePoint = null;
                }
            } else if (selectedObject == null) {
                handlePoint = null;
            }

            // The grid is drawn after page content, and also when the page background is hidden.
            if (gridEnabled) drawGrid(g2, page);

        }

        // Restores the caller's transform and antialias hint.
        g2.setTransform(oldTransform);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
    }

    private void drawGrid(Graphics2D g2, PFPage page) {
        PFPoint pageOrigin = page.getPrintableAreaOrigin();
        PFSize pageSize = page.getPrintableAreaSize();
        BasicStroke tinyStroke = new BasicStroke(1.0f);
        g2.setColor(Color.gray);
        g2.setStroke(tinyStroke);
        int left = (int) pageOrigin.getX().getPoints();
        int top = (int) pageOrigin.getY().getPoints();
        int width = (int) pageSize.getWidth().getPoints();
        int height = (int) pageSize.getHeight().getPoints();
        // The top and left edges are drawn separately because the loops start at 1; each loop ends
        // exactly on the bottom or right edge.
        g2.drawLine(left, top, left + width, top);

        for (int i = 1; i <= horizontalLines; i++) {
            // Position is computed as height*i/lines in integers, so rounding never accumulates:
            // height 700 with 20 rows gives a line every 35 points.
            int y = top + height * i / horizontalLines;
            g2.drawLine(left, y, left + width, y);

        }
        g2.drawLine(left, top, left, top + height);
        for (int i = 1; i <= verticalLines; i++) {
            int x = left + width * i / verticalLines;
            g2.drawLine(x, top, x, top + height);

        }

    }

}
