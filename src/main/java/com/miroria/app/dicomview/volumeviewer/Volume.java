/*
 * Abstract holder for a volume's dimensions, voxel spacing, patient and scan text, pixel bytes and
 * preview bytes, filled in by subclasses through the protected fields and read through plain
 * getters.
 */
package com.miroria.app.dicomview.volumeviewer;

public abstract class Volume {
    protected int rows;
    protected int cols;
    protected int slices;
    protected int frames;
    protected int frameTime;
    /**
     * Spacing defaults to 1.0 along each axis when a subclass sets nothing.
     */
    protected float sliceThicknessX = 1.0f;
    protected float sliceThicknessY = 1.0f;
    protected float sliceThicknessZ = 1.0f;
    protected String patId;
    protected String patName;
    protected String patDOB;
    protected String scanDate;
    /**
     * Raw voxel bytes, dropped by releaseData.
     */
    protected byte[] data;
    protected byte[] preview;

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public int getSlices() {
        return slices;
    }

    public int getFrames() {
        return frames;
    }

    public int getFrameTime() {
        return frameTime;
    }

    public float getSliceThicknessX() {
        return sliceThicknessX;
    }

    public float getSliceThicknessY() {
        return sliceThicknessY;
    }

    public float getSliceThicknessZ() {
        return sliceThicknessZ;
    }

    /**
     * Null angle arrays and zero offsets are the defaults unless a subclass overrides them.
     */
    public double[] getSliceAngles() {
        return null;
    }

    public double[] getRowAngles() {
        return null;
    }

    public float getRotOffset() {
        return 0.0f;
    }

    public float getSliceOffset() {
        return 0.0f;
    }

    public byte[] getData() {
        return data;
    }

    public String getPatId() {
        return patId;
    }

    public String getPatName() {
        return patName;
    }

    public String getPatDOB() {
        return patDOB;
    }

    public String getScanDate() {
        return scanDate;
    }

    public byte[] getPreview() {
        return preview;
    }

    /**
     * Drops only the pixel data reference; getData returns null afterwards, while the preview is
     * kept.
     */
    public void releaseData() {
        data = null;
    }
}
