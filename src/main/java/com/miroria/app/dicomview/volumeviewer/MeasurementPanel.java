/*
 * Base for panels that show an image and hold measurements over it. Subclasses supply the display
 * mode, image buffers, hit testing, adding measurements and export. This class keeps the
 * measurement list, the selected measurement and the one active tool. Pixel-to-millimetre
 * conversions are delegated to the viewer's dataset. Changing or resetting the tool always
 * deactivates the old one before activating the new one.
 */
package com.miroria.app.dicomview.volumeviewer;

import com.miroria.app.dicomview.volumeviewer.controls.VPanel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

abstract class MeasurementPanel extends VPanel {
    private static final String numberPattern;
    protected Viewer viewer;
    protected ArrayList<Measurement> measurements = new ArrayList();
    protected Measurement selectedMeasurement;
    protected Tool measurementTool;
    /**
     * This is a per-instance formatter built from the shared pattern; the constructor then forces
     * exactly one fraction digit, whatever the pattern specifies.
     */
    protected DecimalFormat formatter = new DecimalFormat(numberPattern);

    static {
        // XOR-decodes the pattern string with a five-value repeating key
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        numberPattern = new String(chars).intern();
    }

    MeasurementPanel(Viewer viewer) {
        this.viewer = viewer;
        // With a null layout, child components must be placed by explicit bounds.
        setLayout(null);
        // This abstract call runs before subclass field initialisers, so overrides must not rely
        // on their own fields.
        setDisplayMode();
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);
    }

    abstract void setDisplayMode();

    public abstract Rectangle getSelectedRectangle();

    public abstract void setBufferedImage(int index, BufferedImage image);

    /**
     * Passing null simply turns off the current tool.
     */
    public void setMeasurementTool(Tool tool) {
        if (this.measurementTool != null) {
            this.measurementTool.deactivate();
        }

        this.measurementTool = tool;
        if (this.measurementTool != null) {
            this.measurementTool.activate();
        }

    }

    void resetMeasurements() {
        this.measurements.clear();
        // Deactivating then activating restarts the current tool after the measurements are
        // cleared.
        if (this.measurementTool != null) {
            this.measurementTool.deactivate();
            this.measurementTool.activate();
        }

        this.repaint();
    }

    /**
     * These conversions need viewer.dataset to be set before they are called.
     */
    public float pix2mm(float value) {
        return this.viewer.dataset.pix2mm(value);
    }

    public float mm2pix(float value) {
        return this.viewer.dataset.mm2pix(value);
    }

    public float sqrPix2mm2(float value) {
        return this.viewer.dataset.sqrPix2mm2(value);
    }

    public abstract boolean inImage(Point point);

    public abstract void addMeasurement(Measurement measurement);

    public boolean hasSelectedMeasurement() {
        return this.selectedMeasurement != null;
    }

    /**
     * The default is no label; subclasses may override it.
     */
    public String getMeasurementLabel() {
        return null;
    }

    public abstract void export(File file, String format) throws Exception;
}
