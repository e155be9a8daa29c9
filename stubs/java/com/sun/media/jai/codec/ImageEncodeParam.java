// Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.ImageEncodeParam: the settings of an image encoder.
package com.sun.media.jai.codec;

/** Settings handed to an image encoder. */
public interface ImageEncodeParam extends Cloneable {
}
