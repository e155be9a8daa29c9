/*
 * Checks three drawing2 behaviours. A node added to an empty layer ends up under the layer's root,
 * and a clipart tool whose configuration has no clipart property gives the default cursor for
 * creating shapes. A property pane with the static DrawCanvas.alwaysRepaint flag set shows every
 * control, even one with no value in the property set. The static flag is reset in finally so
 * later tests see it cleared.
 */
package com.miroria.api.drawing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miroria.api.drawing2.core.PropertySet;
import com.miroria.api.drawing2.core.avg.AVGLayer;
import com.miroria.api.drawing2.core.avg.AVGNode;
import com.miroria.api.drawing2.core.avg.properties.ColorProp;
import com.miroria.api.drawing2.core.avg.tools.ClipartTool;

import java.awt.Cursor;

import org.junit.Test;

public class DrawingTest {

    @Test
    public void layerWithNoDrawingTakesItsFirstNode() {
        AVGLayer layer = new AVGLayer();
        AVGNode node = new AVGNode(new DrawConfig("test"));
        layer.addNode(node);
        // The root holds exactly this node, the same instance that was added, not a copy.
        assertEquals(1, layer.getRoot().count());
        assertSame(node, layer.getRoot().get(0));
    }

    @Test
    public void clipartGivesTheDefaultCreateCursorWithNoClipartProperty() {
        // a configuration with the clipart tool but no clipart property
        DrawConfig config = new DrawConfig("test");
        ClipartTool tool = new ClipartTool();
        config.addTool(tool);
        // The tool is added to the configuration before createShape is called on it.
        assertEquals(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR), tool.createShape(false).getCreateCursor());
    }

    @Test
    public void propertyPaneShowsEveryControlWithTheRepaintFlagSet() {
        ColorProp lineColor = new ColorProp();
        ColorProp fillColor = new ColorProp();
        DrawPropertyPane pane = new DrawPropertyPane(null);
        pane.addControl(lineColor.createControl());
        pane.addControl(fillColor.createControl());
        PropertySet properties = new PropertySet();
        // Only the line colour gets a value; the fill colour control has none in this set.
        properties.setProperty(lineColor.createValue());
        DrawCanvas.alwaysRepaint = true;
        try {
            pane.showProperties(properties, true);
        } finally {
            DrawCanvas.alwaysRepaint = false;
        }
        // Both controls are expected visible, including the one for the fill colour, which has no
        // value.
        assertTrue(pane.getControl(0).getComponent().isVisible());
        assertTrue(pane.getControl(1).getComponent().isVisible());
    }
}
