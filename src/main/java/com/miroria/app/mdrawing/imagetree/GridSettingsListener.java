/*
 * Lets the user edit the drawing's grid spacing in an input dialog. The current grid from
 * imagePanel.panel's canvas gives the default text, and ValueParser turns the reply into integers.
 * The result either clears the grid or sets its spacing before the canvas is redrawn, and a parse
 * error shows an error dialog instead.
 */
package com.miroria.app.mdrawing.imagetree;

import com.miroria.api.drawing2.DrawGrid;
import com.miroria.api.drawing2.util.ValueParser;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class GridSettingsListener
        implements ActionListener {
    /**
     * Key for decode, which XORs character i with KEY[i % 5] and interns the result.
     */
    private static final int[] KEY = { 64, 126, 77, 91, 88 };

    private static final String[] labels;

    static {
        // Index 0 is the prompt, 1 the error dialog title and 2 the input dialog title, as
        // actionPerformed uses them.
        String[] labels0 = new String[3];
        labels0[0] = decode("");
        labels0[1] = decode("");
        labels0[2] = decode("");
        labels = labels0;
    }

    final ImagePanel imagePanel;


    GridSettingsListener(ImagePanel imagePanel) {
        super();
        this.imagePanel = imagePanel;
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ KEY[i % 5]);
        }
        return new String(chars).intern();
    }


    @Override
    public void actionPerformed(ActionEvent actionevent) {

        DrawGrid drawGrid = imagePanel.panel.getCanvas().getDrawing().getConfig().getGrid();
        String gridDefaults = "";

        if (drawGrid == null) {
            gridDefaults = "";
        } else {

            gridDefaults = gridDefaults
                    + drawGrid.getSpacing().x
                    + ""
                    + drawGrid.getSpacing().y;

        }

        String s = (String) JOptionPane.showInputDialog(
                null,
                labels[0],
                labels[2],
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                gridDefaults);

        // Only when ImageNodeData.FULL is zero does cancelling the dialog, which gives a null
        // reply, end the action here.
        if  (ImageNodeData.FULL != 0)
        {
        }else

        if (s == null) {
            return;
        }

        try {
            int points[] = ValueParser.parseIntArray(s);

            // No values means no grid, so null is stored in the configuration below.
            if (points.length < 1) {
                drawGrid = null;
            } else {

                if (drawGrid == null)
                    drawGrid = new DrawGrid();
                // One value gives square spacing; for example "8" sets (8, 8).
                if (points.length == 1) {
                    drawGrid.setSpacing(new Point(points[0], points[0]));

                    if  (ImageNodeData.FULL != 0)
                    {
                    }else

                    {
                        imagePanel.panel.getCanvas().getDrawing().getConfig().setGrid(drawGrid);
                        imagePanel.panel.getCanvas().redraw();
                        return;
                    }
                }

                // With two or more values the first two become x and y, and the rest are ignored.
                drawGrid.setSpacing(new Point(points[0], points[1]));
            }

            imagePanel.panel.getCanvas().getDrawing().getConfig().setGrid(drawGrid);
            imagePanel.panel.getCanvas().redraw();
        } catch (ValueParser.Exception exception) {
            // The stored grid stays unchanged when parsing fails.
            exception.printStackTrace();

            JOptionPane.showMessageDialog(
                    null,
                    exception.getMessage(),
                    labels[1],
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
