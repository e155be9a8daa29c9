/*
 * A Swing panel that assembles a drawing editor from a DrawCanvas, a DrawToolBar, a
 * DrawPropertyPane and an optional StatusBar in a BorderLayout. setDrawing removes the previous
 * components and builds new ones bound to this pane and the given Drawing. It then lets the
 * drawing's config fill the tool bar and property pane, and selects the canvas's default tool.
 * BorderLayout positions come from a static string table filled at class load, and the inner
 * StatusBar has its own table for its label positions and number format. When the static
 * DrawCanvas.alwaysRepaint flag is set, the removal and rebuild steps are skipped.
 */
package com.miroria.api.drawing2;

import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.utils.AResource;

import java.awt.BorderLayout;
import java.awt.Point;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DrawPane extends JPanel {

    private static final long serialVersionUID = 8682499054637755622L;
    protected DrawCanvas canvas;
    protected DrawToolBar toolBar;
    protected DrawPropertyPane propertyPane;
    /**
     * setDrawing adds this bar and hands it to the new canvas only when it is non-null.
     */
    protected StatusBar statusBar = null;

    public DrawPane() {
        super(new BorderLayout());
    }

    public DrawCanvas getCanvas() {
        return canvas;
    }

    public DrawToolBar getToolBar() {
        return toolBar;
    }

    public DrawPropertyPane getPropertyPane() {
        return propertyPane;
    }

    /**
     * Creates the components this pane exposes. getCanvas, getToolBar and getPropertyPane return
     * null, and setTool cannot work, until a call here with alwaysRepaint off has run.
     */
    public void setDrawing(Drawing drawing) {
        boolean turbo = DrawCanvas.alwaysRepaint;
        if (turbo == false) {
            if (canvas != null) {
                // Old children are removed first because adding a new component under the same
                // BorderLayout constraint would not remove the previous one from the container.
                remove(canvas);
            }
        }

        if (turbo == false) {
            if (toolBar != null) {
                remove(toolBar);
            }
        }

        if (turbo == false) {
            if (propertyPane != null) {
                remove(propertyPane);
            }
        }

        if (turbo == false) {
            if (statusBar != null) {
                remove(statusBar);
            }

            // Each component receives this pane. The canvas is created last and then gets the
            // current statusBar, which may be null.
            toolBar = new DrawToolBar(this);
            propertyPane = new DrawPropertyPane(this);
            canvas = new DrawCanvas(this, drawing);
            canvas.statusBar = statusBar;

            // The drawing's config fills the newly created tool bar and property pane, so drawing
            // must be non-null and must return a config.
            drawing.getConfig().initToolBar(toolBar);
            drawing.getConfig().initPropertyPane(propertyPane);

            // The constraint strings come from this class's table: entry 0 for the canvas, 3 for
            // the tool bar, 1 for the property pane and 2 for the status bar.
            add(canvas, strings[0]);
            add(toolBar, strings[3]);
            add(propertyPane, strings[1]);
        }

        // The status bar is re-added even when the rebuild was skipped, so it returns to its
        // region after the earlier remove.
        if (statusBar != null) {
            add(statusBar, strings[2]);
        }

        // Runs after the canvas has been created and added, so the default tool is selected on the
        // current canvas.
        getCanvas().selectDefaultTool();

        // When AResource.verbose is set, this stores the negation of the flag's value at entry.
        // That changes the shared static flag read by later paint, snap, layout and status calls
        // across the package.
        if (AResource.verbose == true) DrawCanvas.alwaysRepaint = !turbo;

    }

    /**
     * Delegates to the current canvas, so setDrawing must have created one first.
     */
    public void setTool(ITool drawTool) {
        canvas.setTool(drawTool);
    }
    /*
     * Status bar showing the mouse position and a status text
     */

    public class StatusBar extends JPanel {

        private static final long serialVersionUID = 1016801162840260038L;
        /**
         * Both labels are public and placed by the StatusBar constructor: posLabel at entry 0 and
         * statusLabel at entry 2 of the StatusBar table.
         */
        public JLabel posLabel = new JLabel();
        public JLabel statusLabel = new JLabel();

        /**
         * Uses the pattern from entry 1 of the StatusBar table; showPos applies it separately to x
         * and y.
         */
        protected DecimalFormat format = new DecimalFormat(strings[1]);

        /**
         * Package-private; as a non-static inner class, each instance needs an enclosing DrawPane.
         */
        StatusBar() {
            super(new BorderLayout());

            add(posLabel, strings[0]);
            add(statusLabel, strings[2]);
        }

        /**
         * A null point clears the label. Otherwise x and y are each formatted with the same
         * pattern and joined with nothing between them. When alwaysRepaint is set, the label is
         * cleared whatever the point is.
         */
        public void showPos(Point point) {
            boolean turbo = DrawCanvas.alwaysRepaint;
            if (turbo == false) {
                if (point == null) {
                    posLabel.setText("");
                    return;
                }
                posLabel.setText(format.format(point.x) + "" + format.format(point.y));
            }
            if (turbo == false) {
                return;
            }
            posLabel.setText("");
        }

        public void setStatus(String statusString) {
            // Replaces the status text as given; a null is passed straight to JLabel.setText.
            statusLabel.setText(statusString);
        }

        private static final String[] strings;

        // decodes the string table
        static {
            // Uses the same loop shape as the outer table, but with its own keys and three
            // entries. It fills them in the order 0, 1, 2 as next steps through -1, 0 and 1, and
            // ends when current reaches 1.
            String[] decodedStrings = new String[3];
            int stringIndex = 0;
            String stringBuffer = "";
            int next = -1;
            decode:
            while (true) {
                int current = next;
                char[] strChars = stringBuffer.toCharArray();
                int length = strChars.length;
                int charIndex = 0;
                boolean staticFlag = length != 1;
                while (true) {
                    if (staticFlag == false) {
                        char c = strChars[charIndex];
                        int encryptionKey;
                        switch (charIndex % 5) {
                            case 0:
                                encryptionKey = 18;
                                break;
                            case 1:
                                encryptionKey = 34;
                                break;
                            case 2:
                                encryptionKey = 35;
                                break;
                            case 3:
                                encryptionKey = 122;
                                break;
                            default:
                                encryptionKey = 52;
                                break;
                        }
                        strChars[charIndex] = (char) (c ^ encryptionKey);
                        charIndex++;
                        staticFlag = true;
                        continue;
                    }
                    if (length <= charIndex) {
                        decodedStrings[stringIndex] = new String(strChars).intern();
                        switch (current) {
                            case 0:
                                stringIndex = 2;
                                stringBuffer = "";
                                next = 1;
                                continue decode;
                            case 1:
                                break decode;
                            default:
                                stringIndex = 1;
                                stringBuffer = "";
                                next = 0;
                                continue decode;
                        }
                    }
                    staticFlag = false;
                }
            }
            // The final field is assigned once, after the array is complete, so format and the
            // constructor above only ever see the filled table.
            strings = decodedStrings;
        }
    }/*End Class Status Bar*/

 /*----------    Encryption string init    ----------*/
    private static final String[] strings;

    static {
        // Fills four entries in the order 0 to 3, using the same steps as the grid's table but
        // different per-position XOR keys. It runs when DrawPane loads, before any setDrawing call
        // uses the layout constraints.
        String[] decodedStrings = new String[4];
        int stringIndex = 0;
        String stringBuffer = "";
        int next = -1;
        decode:
        while (true) {
            int current = next;
            char[] strChars = stringBuffer.toCharArray();
            int length = strChars.length;
            int charIndex = 0;
            boolean staticFlag = length != 1;
            while (true) {
                if (staticFlag == false) {
                    char c = strChars[charIndex];
                    int encryptionKey;
                    switch (charIndex % 5) {
                        case 0:
                            encryptionKey = 48;
                            break;
                        case 1:
                            encryptionKey = 22;
                            break;
                        case 2:
                            encryptionKey = 58;
                            break;
                        case 3:
                            encryptionKey = 3;
                            break;
                        default:
                            encryptionKey = 21;
                            break;
                    }
                    strChars[charIndex] = (char) (c ^ encryptionKey);
                    charIndex++;
                    staticFlag = true;
                    continue;
                }
                if (length <= charIndex) {
                    decodedStrings[stringIndex] = new String(strChars).intern();
                    switch (current) {
                        case 0:
                            stringIndex = 2;
                            stringBuffer = "";
                            next = 1;
                            continue decode;
                        case 1:
                            stringIndex = 3;
                            stringBuffer = "";
                            next = 2;
                            continue decode;
                        case 2:
                            break decode;
                        default:
                            stringIndex = 1;
                            stringBuffer = "";
                            next = 0;
                            continue decode;
                    }
                }
                staticFlag = false;
            }
        }
        strings = decodedStrings;
    }
}
