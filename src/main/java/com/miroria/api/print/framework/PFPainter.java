package com.miroria.api.print.framework;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

/**
 * A print object drawn by code: the subclass paints itself at (0, 0) in its preferred size, and the painter places
 * that drawing at its position on the page.
 */
public abstract class PFPainter extends PFPrintObject {

    /** The character attributes of the report when the painter was added. */
    protected Map<AttributedCharacterIterator.Attribute, Object> attributes =
            new HashMap<AttributedCharacterIterator.Attribute, Object>();

    public abstract void paint(Graphics2D g);

    public Dimension getPreferredSize() {
        return getSize().getDimension();
    }

    public void setAttributes(Map<AttributedCharacterIterator.Attribute, Object> attributes) {
        this.attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>(attributes);
    }

    public Map<AttributedCharacterIterator.Attribute, Object> getAttributes() {
        return attributes;
    }

    @Override
    public void print(Graphics2D g) {
        computePositionAndSize();
        AffineTransform saved = g.getTransform();
        g.translate(getDrawingOrigin().getX().getPoints(), getDrawingOrigin().getY().getPoints());
        paint(g);
        g.setTransform(saved);
        printChildren(g);
    }
}
