// Stand-in for the commercial DICOM toolkit com.archimed.dicom.image: DicomImage, a DICOM data set that holds an image, whose pixels can be replaced.
package com.archimed.dicom.image;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;

/** A data set with an image; imagePixelData replaces the pixels and the attributes that describe them. */
public class DicomImage extends DicomObject {

    public DicomImage() {
    }

    /**
     * Makes the image one frame of grey levels (MONOCHROME2, unsigned): pixels holds rows x cols
     * samples of bitsAllocated bits (8: a byte each; 16: two bytes each, little endian).
     */
    public void imagePixelData(int rows, int cols, int bitsAllocated, int bitsStored, int highBit, byte[] pixels)
            throws DicomException {
        if (bitsAllocated != 8 && bitsAllocated != 16) {
            throw new IllegalValueException("bits allocated must be 8 or 16, not " + bitsAllocated);
        }
        if (bitsStored < 1 || bitsStored > bitsAllocated || highBit != bitsStored - 1) {
            throw new IllegalValueException("bits stored " + bitsStored + " and high bit " + highBit
                    + " do not fit " + bitsAllocated + " bits allocated");
        }
        checkLength(pixels, rows * cols * (bitsAllocated / 8));
        describe(rows, cols, 1, "MONOCHROME2", bitsAllocated, bitsStored, highBit);
        remove(DDict.dPlanarConfiguration);
        set(DDict.dPixelData, pixels);
    }

    /**
     * Makes the image one frame of RGB colour, 8 bits a sample: rgb holds rows x cols pixels of
     * three samples, by pixel (planarConfiguration 0) or by plane (1).
     */
    public void imagePixelData(int rows, int cols, int planarConfiguration, byte[] rgb) throws DicomException {
        if (planarConfiguration != 0 && planarConfiguration != 1) {
            throw new IllegalValueException("planar configuration must be 0 or 1, not " + planarConfiguration);
        }
        checkLength(rgb, rows * cols * 3);
        describe(rows, cols, 3, "RGB", 8, 8, 7);
        set(DDict.dPlanarConfiguration, planarConfiguration);
        set(DDict.dPixelData, rgb);
    }

    private void describe(int rows, int cols, int samples, String photometric, int bitsAllocated, int bitsStored,
            int highBit) throws DicomException {
        set(DDict.dSamplesPerPixel, samples);
        set(DDict.dPhotometricInterpretation, photometric);
        set(DDict.dRows, rows);
        set(DDict.dColumns, cols);
        set(DDict.dBitsAllocated, bitsAllocated);
        set(DDict.dBitsStored, bitsStored);
        set(DDict.dHighBit, highBit);
        set(DDict.dPixelRepresentation, 0);
        // one frame now
        remove(DDict.dNumberOfFrames);
        remove(DDict.dFrameIncrementPointer);
    }

    private static void checkLength(byte[] pixels, int expected) throws IllegalValueException {
        if (pixels == null || pixels.length != expected) {
            throw new IllegalValueException("the image needs " + expected + " bytes of pixels, not "
                    + (pixels == null ? 0 : pixels.length));
        }
    }
}
