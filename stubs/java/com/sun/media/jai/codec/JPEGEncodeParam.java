// Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.JPEGEncodeParam: the quality of a JPEG file.
package com.sun.media.jai.codec;

/** JPEG settings: the quality, 0 (smallest) to 1 (best). */
public class JPEGEncodeParam implements ImageEncodeParam {

    private float quality = 0.75f;

    public JPEGEncodeParam() {
    }

    public float getQuality() {
        return quality;
    }

    public void setQuality(float quality) {
        if (quality < 0 || quality > 1) {
            throw new IllegalArgumentException("JPEG quality must lie in 0..1");
        }
        this.quality = quality;
    }
}
