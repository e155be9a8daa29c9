/*
 * Keeps a paper-size index and an orientation and builds a fresh java.awt.print.PageFormat from
 * them on each request, with a fixed border inset on all four sides as the imageable area; every
 * size getter goes through that build.
 */
package com.miroria.api.print.framework;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.attribute.standard.MediaSize;

/**
 * The paper size and orientation of a page.
 */
public class PFPageFormat implements Cloneable {

    public enum Orientation {
        PORTRAIT, LANDSCAPE, NONE
    }

    /** paper sizes by the index that setPageSize takes */
    private static final MediaSize[] SIZES = {MediaSize.NA.LETTER, MediaSize.NA.LEGAL, MediaSize.ISO.A4};

    /** unprinted border around the paper, in points */
    private static final double BORDER = 28.35;

    /**
     * Index 2 in SIZES, so A4 unless set.
     */
    private int pageSize = 2;
    private Orientation orientation = Orientation.PORTRAIT;

    /**
     * An index outside SIZES is ignored, e.g. 3 keeps the current size.
     */
    public void setPageSize(int size) {
        if (size >= 0 && size < SIZES.length)
            pageSize = size;
    }

    public PFSize getPageSize() {
        PageFormat pf = getPageFormat();
        PFSize size = new PFSize();
        size.setWidth(pf.getWidth());
        size.setHeight(pf.getHeight());
        return size;
    }

    /**
     * Null and NONE are ignored, so the orientation is always portrait or landscape.
     */
    public void setPageOrientation(Orientation orientation) {
        if (orientation != null && orientation != Orientation.NONE)
            this.orientation = orientation;
    }

    public Orientation getPageOrientation() {
        return orientation;
    }

    public double getWidth() {
        return getPageFormat().getWidth();
    }

    public double getHeight() {
        return getPageFormat().getHeight();
    }

    /**
     * Returns the java.awt.print format of this page.
     */
    public PageFormat getPageFormat() {
        // For Letter, 8.5 by 11 inches gives 612 by 792 points with an imageable area of 555.3 by
        // 735.3 at (28.35, 28.35); in landscape PageFormat reports the width and height swapped,
        // so getWidth gives 792.
        MediaSize media = SIZES[pageSize];
        double w = media.getX(MediaSize.INCH) * 72.0;
        double h = media.getY(MediaSize.INCH) * 72.0;
        Paper paper = new Paper();
        paper.setSize(w, h);
        paper.setImageableArea(BORDER, BORDER, w - 2 * BORDER, h - 2 * BORDER);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        pf.setOrientation(orientation == Orientation.LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return pf;
    }

    /**
     * Both fields are an int and an enum constant, so the shallow copy from super.clone shares
     * nothing that can change.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
