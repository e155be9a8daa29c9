package com.miroria.api.print.framework.preview;

import com.miroria.api.print.framework.PFDocument;
import com.miroria.api.print.framework.PFParagraph;
import com.miroria.api.print.framework.PFPoint;
import com.miroria.api.print.framework.PFPrintObject;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JViewport;
import javax.swing.event.ChangeListener;

/**
 * PFEditablePreview extends PFAbstractPreview and shows a PFDocument in a preview
 * in which the user can make changes to the document.
 *
 * The single instance of this class is obtained through {@link #getInstance(PFDocument)}.
 */
public final class PFEditablePreview extends PFAbstractPreview {

    /**
     * The only instance of the <code>PFEditablePreview</code> object which will be created.
     */
    private static PFEditablePreview editablePreview = null;

    /**
     * The title prefix given to the preview.
     */
    private static final String _title = "";

    /**
     * Factory method which retrieves the only instance of a <code>PFEditablePreview</code> which
     * will be created, and which displays that document in a GUI which enables the user to
     * make changes to the document.
     *
     * @param document the <code>PFDocument</code> object that will be displayed and edited.
     * @return a reference to the only editable document panel preview that will be created.
     */
    public static PFEditablePreview getInstance(PFDocument document) {

        PFEditablePreview singleton = PFEditablePreview.editablePreview;
        if (PFAbstractPreview.stateFlag == 0) {
            if (null == singleton) {
                PFEditablePreview.editablePreview = new PFEditablePreview();
            }
            PFEditablePreview.editablePreview.titlePrefix = _title;
            PFEditablePreview.editablePreview.loadDocument(document, null);
            singleton = PFEditablePreview.editablePreview;
        }
        return singleton;

    }


    /**
     * Creates a {@link EditCanvas} for this {@link PFEditablePreview},
     * storing the reference in the parent class variable {@link PFAbstractPreview#pagePanel}.
     */
    @Override
    protected void createPagePanel() {
        pagePanel = new EditCanvas(this);
    }

    /**
     * Creates an {@link EditToolBar} for this {@link PFEditablePreview},
     * storing the reference in the parent class variable {@link PFAbstractPreview#toolBar}.
     * The {@link EditToolBar} is also added to the underlying {@link EditCanvas}
     * as a {@link ChangeListener}.
     */
    @Override
    protected void createToolBar() {

        toolBar = new EditToolBar(this, (EditCanvas) pagePanel);
        ((EditCanvas) pagePanel).addChangeListener((ChangeListener) toolBar);

    }

    /**
     * Retrieves a reference to the underlying {@link EditCanvas} to the caller.
     * @return a reference to the underlying {@link EditCanvas}.
     */
    public EditCanvas getPanel() {
        return (EditCanvas) pagePanel;
    }

    /**
     * Sets the print object that is stored in the {@link EditCanvas}.
     * @param printObject the print object that this editable preview will store in the {@link EditCanvas}.
     * @see EditCanvas#select(PFPrintObject)
     */
    void setPrintObject(PFPrintObject printObject) {
        ((EditCanvas) pagePanel).select(printObject);
    }

    /**
     * Retrieves a reference to the print object in the underlying {@link EditCanvas}.
     * @return a reference to the print object in the underlying {@link EditCanvas}.
     */
    PFPrintObject getPrintObject() {
        return ((EditCanvas) pagePanel).getSelectedObject();
    }

    /**
     * Clears the print object stored in the {@link EditCanvas}.
     * @see EditCanvas#flowAllObjects()
     */
    void clearPrintObject() {
        ((EditCanvas) pagePanel).flowAllObjects();
    }

    /**
     * Shows the specified paragraph at the given location in the underlying {@link EditCanvas},
     * passing along the paragraph's text height in points.
     * @param paragraph the paragraph to show.
     * @param location the location at which the paragraph is shown.
     * @param paragraphIndex the index of the paragraph.
     */
    void showParagraph(PFParagraph paragraph, PFPoint location, int paragraphIndex) {
        ((EditCanvas) pagePanel).insertObject(paragraph, location, paragraphIndex, paragraph.getTextHeight().getPoints());
    }

    /**
     * Retrieves the {@link HtmlPreviewDialog} provided by the {@link EditCanvas} of this {@link PFEditablePreview}.
     * @return the {@link HtmlPreviewDialog} of the underlying {@link EditCanvas}.
     */
    HtmlPreviewDialog getSelectionState() {
        return ((EditCanvas) pagePanel).createParagraphEditor();
    }

    /**
     * Sets the view position of the underlying {@link javax.swing.JViewport}, i.e. the point
     * shown at the top-left corner of the viewer.
     * @param viewPosition the coordinates in which the top-left corner of the viewer will be set.
     */
    void setViewPosition2(Point viewPosition) {
        JViewport viewPort = scrollPane.getViewport();
        viewPort.setViewPosition(viewPosition);
    }

    /**
     * Retrieves the position of the top-left of the viewer.
     * @return the position of the top-left corner of the viewer.
     * @see #setViewPosition2(Point)
     */
    Point getViewPosition2() {
        JViewport viewPort = scrollPane.getViewport();
        return viewPort.getViewPosition();
    }

    /**
     * Updates the scroll position of the {@link EditCanvas} to the lower-right corner
     * of the selected print object.
     */
    void moveToBottomRight() {

        EditCanvas editPanel = (EditCanvas) pagePanel;
        PFPrintObject selectedPo = editPanel.getSelectedObject();

        int x = selectedPo.getRectangle().x + selectedPo.getRectangle().width;
        int y = selectedPo.getRectangle().y + selectedPo.getRectangle().height;
        editPanel.updateScrollPosition(x, y);

    }

    /**
     * Updates the scroll position of the {@link EditCanvas} to the top-left corner
     * of the selected <code>PrintObject</code>.
     */
    public void setPressedSelectedLeftTopCorner() {

        EditCanvas editPanel = (EditCanvas) pagePanel;
        PFPrintObject selectedPo = editPanel.getSelectedObject();

        int x = selectedPo.getRectangle().x;
        int y = selectedPo.getRectangle().y;
        editPanel.updateScrollPosition(x, y);

    }

    /**
     * Simulates a mouse-dragged event for the underlying {@link EditCanvas} to the specified position.
     * @param to a position to simulate a <code>MOUSE_DRAGGED</code> event to.
     */
    void dragTo(Point to) {
        EditCanvas editPanel = ((EditCanvas) pagePanel);

        editPanel.updateMousePosition((Point) to.clone());
        editPanel.paint(getGraphics());

        MouseEvent mouseDragged = new MouseEvent(pagePanel, MouseEvent.MOUSE_DRAGGED,
                                        Calendar.getInstance().getTimeInMillis(), 0, to.x, to.y, to.x, to.y, 1, false, MouseEvent.BUTTON1);
        // dispatch the event to the panel.
        editPanel.dispatchEvent(mouseDragged);

    }

    /**
     * Simulates a mouse-released event for the underlying {@link EditCanvas} to the specified position.
     * @param at a position to simulate a <code>MOUSE_RELEASED</code> event to.
     */

    void releaseAt(Point at) {

        dragTo(at);

        EditCanvas editPanel = (EditCanvas) pagePanel;

        // create the MOUSE_RELEASED event which will be sent to the panel.
        MouseEvent mouseDragged = new MouseEvent(pagePanel, MouseEvent.MOUSE_RELEASED,
                                        Calendar.getInstance().getTimeInMillis(), 0, at.x, at.y, at.x, at.y, 1, false, MouseEvent.BUTTON1);
        // dispatch the event to the panel.
        editPanel.dispatchEvent(mouseDragged);

    }

    /**
     * Sets whether the underlying {@link EditCanvas} accepts mouse drag events to draw a {@link Rectangle} in resize mode.
     * @param enabled set to <code>true</code> if the mouse drag events are enabled, <code>false</code> otherwise.
     * @see EditCanvas#setMouseDragEnabled(boolean)
     */
    public void setResizeMode(boolean enabled) {
        ((EditCanvas) pagePanel).setMouseDragEnabled(enabled);
    }

    /**
     * Retrieves the location of the new {@link Rectangle} which was drawn by the user.
     *
     * @return the <code>Rectangle</code> which was drawn by the user.
     * @see #setResizeMode(boolean)
     */
    public Rectangle getDrawnRectangle() {
        Rectangle newRectangle = ((EditCanvas) pagePanel).getNewRectangle();
        return newRectangle;
    }

    public EditCanvas getEditablePagePanel() {
        return (EditCanvas) pagePanel;
    }

}
