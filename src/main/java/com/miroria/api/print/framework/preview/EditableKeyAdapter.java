package com.miroria.api.print.framework.preview;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This {@link KeyAdapter} class is used by the {@link EditCanvas} class to listen for certain keyboard events,
 * and to respond accordingly. Specifically, the class
 *
 * <ul>
 *  <li> Clears the print object of the {@link EditCanvas} when the user presses the delete key
 *      while a print object is set.</li>
 *  <li> Tells the {@link EditCanvas} to undo on ctrl+z, and to redo on ctrl+shift+z or ctrl+y.</li>
 * </ul>
 *
 */
class EditableKeyAdapter extends KeyAdapter {

    /**
     * The {@link EditCanvas} that will be listening for certain keyboard events.
     */
    final EditCanvas canvas;

    /**
     * The {@link PFEditablePreview} which owns <code>canvas</code>.
     */
    final PFEditablePreview preview;


    /**
     * Default constructor for <code>EditableKeyAdapter</code>.
     * @param panel the <code>EditCanvas</code> that will be listening for keyboard events.
     * @param preview the <code>PFEditablePreview</code> which owns <code>panel</code>.
     */
    EditableKeyAdapter(EditCanvas panel, PFEditablePreview preview) {
        this.canvas = panel;
        this.preview = preview;
    }


    /**
     * Captures keyboard events within the {@link EditCanvas} being listened to and responds accordingly,
     * by clearing the print object or by performing undo/redo operations.
     */
    @Override
    public void keyPressed(KeyEvent e) {

        if (PFAbstractPreview.stateFlag != 0) {
            // With the state flag set, only Z without a current print object triggers a redo.
            if (canvas.getSelectedObject() == null && e.getKeyCode() == KeyEvent.VK_Z) {
                canvas.redo();
            }
            return;
        }

        if (canvas.getSelectedObject() != null) {

            if (e.getKeyCode() == KeyEvent.VK_DELETE) {

                canvas.flowAllObjects();

            }
        }


        int keyCode = e.getKeyCode();

        if (keyCode == KeyEvent.VK_Z) {

            boolean key = e.isControlDown();
            if (!key) {

                // The key was just a Z.
                return;

            } else {


                if (e.isShiftDown()) {

                    canvas.redo();

                } else {

                    canvas.undo();

                }

            }


        } else if (e.getKeyCode() == KeyEvent.VK_Y) {

            if (e.isControlDown()) {
                canvas.redo();
            }

        }

    }
}
