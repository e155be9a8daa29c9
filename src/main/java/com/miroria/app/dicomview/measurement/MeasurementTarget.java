/*
 * Image a measurement is attached to; it exposes its ID, size, pixels, millimetres per pixel on
 * each axis and a calibration flag and setter.
 */
package com.miroria.app.dicomview.measurement;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

public interface MeasurementTarget {

    String getMeasurementTargetID();

    Dimension getSize();

    BufferedImage getBufferedImage();

    // Whether the pixel spacing is calibrated
    boolean isCalibrated();

    double getMMPerPixelX();

    double getMMPerPixelY();

    void calibrate(double xFac, double yFac);
}
