// Stand-in for the commercial DICOM toolkit com.archimed.dicom.iioplugin: DicomImageReader, an ImageIO reader of the frames of a DICOM image.
package com.archimed.dicom.iioplugin;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.TransferSyntax;
import com.archimed.dicom.UID;
import com.archimed.dicom.UnknownUIDException;

/**
 * Reads the frames of a DICOM image, given as a DicomObject or an ImageInputStream over a
 * DICOM file. Frame i of the data set is image i. It decodes uncompressed grey images of 8 or
 * 16 bits (16 bits are brought to 8 through the rescale and the window of the data set, else
 * the range of the frame; MONOCHROME1 inverted), uncompressed RGB and YBR_FULL of 8 bits
 * (by pixel or by plane), RLE, and JPEG baseline and extended (through the JDK's JPEG reader).
 */
public class DicomImageReader extends ImageReader {

    private DicomObject dicom;

    public DicomImageReader(ImageReaderSpi provider) {
        super(provider);
    }

    @Override
    public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        dicom = input instanceof DicomObject ? (DicomObject) input : null;
    }

    @Override
    public int getNumImages(boolean allowSearch) throws IOException {
        return frames(dicom());
    }

    @Override
    public int getWidth(int imageIndex) throws IOException {
        checkIndex(imageIndex);
        return number(dicom(), DDict.dColumns);
    }

    @Override
    public int getHeight(int imageIndex) throws IOException {
        checkIndex(imageIndex);
        return number(dicom(), DDict.dRows);
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
        checkIndex(imageIndex);
        String photometric = text(dicom(), DDict.dPhotometricInterpretation);
        int type = photometric != null && photometric.startsWith("MONOCHROME")
                ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
        return Collections.singletonList(ImageTypeSpecifier.createFromBufferedImageType(type)).iterator();
    }

    @Override
    public IIOMetadata getStreamMetadata() {
        return null;
    }

    @Override
    public IIOMetadata getImageMetadata(int imageIndex) {
        return null;
    }

    /**
     * The param is ignored in this stub: every call decodes the whole frame at full size into a
     * new image, whereas ImageReader's read contract has the ImageReadParam control the source
     * region, subsampling and destination.
     */
    @Override
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        checkIndex(imageIndex);
        DicomObject d = dicom();
        processImageStarted(imageIndex);
        BufferedImage image;
        if (d.getSize(DDict.dPixelData) > 1) {
            image = readEncapsulated(d, imageIndex);
        } else {
            Object pixels = d.get(DDict.dPixelData);
            if (!(pixels instanceof byte[])) {
                throw new IIOException("the DICOM data set holds no pixel data");
            }
            image = decodeNative(d, (byte[]) pixels, imageIndex, number(d, DDict.dPlanarConfiguration));
        }
        processImageComplete();
        return image;
    }

    // ---- the data set

    private DicomObject dicom() throws IOException {
        if (dicom != null) {
            return dicom;
        }
        Object in = getInput();
        if (!(in instanceof ImageInputStream)) {
            throw new IllegalStateException("no input set");
        }
        DicomObject read = new DicomObject();
        try {
            read.read(new StreamAdapter((ImageInputStream) in));
        } catch (DicomException e) {
            throw new IIOException("not a readable DICOM file: " + e.getMessage(), e);
        }
        dicom = read;
        return dicom;
    }

    private void checkIndex(int imageIndex) throws IOException {
        if (imageIndex < 0 || imageIndex >= frames(dicom())) {
            throw new IndexOutOfBoundsException("no frame " + imageIndex);
        }
    }

    private static int frames(DicomObject d) throws IIOException {
        return Math.max(1, number(d, DDict.dNumberOfFrames));
    }

    private static int number(DicomObject d, int dname) throws IIOException {
        try {
            return d.getI(dname);
        } catch (DicomException e) {
            throw new IIOException(e.getMessage(), e);
        }
    }

    private static String text(DicomObject d, int dname) throws IIOException {
        try {
            String s = d.getS(dname);
            return s == null ? null : s.trim();
        } catch (DicomException e) {
            throw new IIOException(e.getMessage(), e);
        }
    }

    private static double decimal(DicomObject d, int dname, double otherwise) throws IIOException {
        String s = text(d, dname);
        if (s == null || s.isEmpty()) {
            return otherwise;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- uncompressed pixels

    private static BufferedImage decodeNative(DicomObject d, byte[] data, int frame, int planar) throws IOException {
        int rows = number(d, DDict.dRows);
        int cols = number(d, DDict.dColumns);
        int samples = Math.max(1, number(d, DDict.dSamplesPerPixel));
        int bits = number(d, DDict.dBitsAllocated);
        if (bits == 0) {
            bits = 8;
        }
        String photometric = text(d, DDict.dPhotometricInterpretation);
        if (photometric == null || photometric.isEmpty()) {
            photometric = samples == 1 ? "MONOCHROME2" : "RGB";
        }
        if (rows <= 0 || cols <= 0) {
            throw new IIOException("the image has no rows or columns");
        }
        if (bits != 8 && bits != 16) {
            throw new IIOException(bits + " bits allocated: not read");
        }
        int bytesPerSample = bits / 8;
        int frameSize = rows * cols * samples * bytesPerSample;
        int offset = frame * frameSize;
        if ((long) offset + frameSize > data.length) {
            throw new IIOException("the pixel data holds " + data.length + " bytes, frame " + frame + " needs "
                    + ((long) offset + frameSize));
        }
        if (samples == 1 && photometric.startsWith("MONOCHROME")) {
            return grey(d, data, offset, rows, cols, bits, photometric.equals("MONOCHROME1"));
        }
        if (samples == 3 && bits == 8 && (photometric.equals("RGB") || photometric.equals("YBR_FULL"))) {
            return colour(data, offset, rows, cols, planar, photometric.equals("YBR_FULL"));
        }
        throw new IIOException("pixels of " + samples + " samples, " + bits + " bits, " + photometric + ": not read");
    }

    private static BufferedImage grey(DicomObject d, byte[] data, int offset, int rows, int cols, int bits,
            boolean inverted) throws IIOException {
        BufferedImage image = new BufferedImage(cols, rows, BufferedImage.TYPE_BYTE_GRAY);
        WritableRaster raster = image.getRaster();
        int n = rows * cols;
        byte[] out = new byte[n];
        if (bits == 8) {
            System.arraycopy(data, offset, out, 0, n);
        } else {
            int stored = number(d, DDict.dBitsStored);
            if (stored <= 0 || stored > 16) {
                stored = 16;
            }
            boolean signed = number(d, DDict.dPixelRepresentation) == 1;
            double slope = decimal(d, DDict.dRescaleSlope, 1);
            double intercept = decimal(d, DDict.dRescaleIntercept, 0);
            double[] values = new double[n];
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            int mask = (1 << stored) - 1;
            for (int i = 0; i < n; i++) {
                int raw = (data[offset + 2 * i] & 0xff) | (data[offset + 2 * i + 1] & 0xff) << 8;
                raw &= mask;
                if (signed && (raw & (1 << (stored - 1))) != 0) {
                    raw -= 1 << stored;
                }
                values[i] = raw * slope + intercept;
                min = Math.min(min, values[i]);
                max = Math.max(max, values[i]);
            }
            double center = decimal(d, DDict.dWindowCenter, Double.NaN);
            double width = decimal(d, DDict.dWindowWidth, Double.NaN);
            double low;
            double high;
            if (!Double.isNaN(center) && !Double.isNaN(width) && width > 0) {
                low = center - width / 2;
                high = center + width / 2;
            } else {
                low = min;
                high = max;
            }
            double range = high > low ? high - low : 1;
            for (int i = 0; i < n; i++) {
                double v = (values[i] - low) * 255 / range;
                out[i] = (byte) Math.max(0, Math.min(255, (int) Math.round(v)));
            }
        }
        if (inverted) {
            for (int i = 0; i < n; i++) {
                out[i] = (byte) (255 - (out[i] & 0xff));
            }
        }
        raster.setDataElements(0, 0, cols, rows, out);
        return image;
    }

    private static BufferedImage colour(byte[] data, int offset, int rows, int cols, int planar, boolean ybr) {
        BufferedImage image = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_RGB);
        int n = rows * cols;
        int[] rgb = new int[n];
        for (int i = 0; i < n; i++) {
            int a;
            int b;
            int c;
            if (planar == 1) {
                a = data[offset + i] & 0xff;
                b = data[offset + n + i] & 0xff;
                c = data[offset + 2 * n + i] & 0xff;
            } else {
                a = data[offset + 3 * i] & 0xff;
                b = data[offset + 3 * i + 1] & 0xff;
                c = data[offset + 3 * i + 2] & 0xff;
            }
            if (ybr) {
                double y = a;
                double cb = b - 128;
                double cr = c - 128;
                a = clamp(y + 1.402 * cr);
                b = clamp(y - 0.344136 * cb - 0.714136 * cr);
                c = clamp(y + 1.772 * cb);
            }
            rgb[i] = a << 16 | b << 8 | c;
        }
        image.setRGB(0, 0, cols, rows, rgb, 0, cols);
        return image;
    }

    private static int clamp(double v) {
        return Math.max(0, Math.min(255, (int) Math.round(v)));
    }

    // ---- compressed pixels

    private BufferedImage readEncapsulated(DicomObject d, int frame) throws IOException {
        byte[] data = frameData(d, frame);
        int syntax = transferSyntax(d, data);
        if (syntax == TransferSyntax.RLELossless) {
            byte[] pixels = decodeRle(d, data);
            // the RLE frame decodes to one frame of pixels, sample by sample: by plane
            return decodeNative(d, pixels, 0, number(d, DDict.dSamplesPerPixel) > 1 ? 1 : 0);
        }
        if (syntax == TransferSyntax.JPEGBaseline || syntax == TransferSyntax.JPEGExtended) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                throw new IIOException("the JPEG frame " + frame + " cannot be decoded");
            }
            return image;
        }
        String name;
        try {
            name = UID.getUIDEntry(syntax).getName();
        } catch (UnknownUIDException e) {
            name = "transfer syntax " + syntax;
        }
        throw new IIOException("pixel data coded in " + name + ": not read");
    }

    /** The constant of the compression: from the file meta information, else from the data. */
    private static int transferSyntax(DicomObject d, byte[] data) throws IIOException {
        DicomObject fmi = d.getFileMetaInformation();
        String uid = fmi == null ? null : text(fmi, DDict.dTransferSyntaxUID);
        if (uid != null) {
            try {
                return UID.getUIDEntry(uid).getConstant();
            } catch (UnknownUIDException e) {
                return -1;
            }
        }
        if (data.length > 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) {
            return TransferSyntax.JPEGBaseline;
        }
        return TransferSyntax.RLELossless;
    }

    /** The bytes of one frame: its fragments (after the offset table) joined. */
    private static byte[] frameData(DicomObject d, int frame) throws IIOException {
        int count = d.getSize(DDict.dPixelData);
        List<byte[]> fragments = new ArrayList<>();
        for (int i = 1; i < count; i++) {
            fragments.add((byte[]) d.get(DDict.dPixelData, i));
        }
        int frames = frames(d);
        if (fragments.size() == frames) {
            return fragments.get(frame);
        }
        if (frames == 1) {
            return join(fragments, 0, fragments.size());
        }
        byte[] table = (byte[]) d.get(DDict.dPixelData, 0);
        if (table == null || table.length < 4 * frames) {
            throw new IIOException("the fragments of the pixel data cannot be told apart into frames");
        }
        long start = offset(table, frame);
        long end = frame + 1 < frames ? offset(table, frame + 1) : Long.MAX_VALUE;
        long position = 0;
        int first = -1;
        int last = fragments.size();
        for (int i = 0; i < fragments.size(); i++) {
            if (position == start) {
                first = i;
            }
            if (position == end) {
                last = i;
                break;
            }
            position += 8 + fragments.get(i).length;
        }
        if (first < 0) {
            throw new IIOException("the offset table does not point at a fragment for frame " + frame);
        }
        return join(fragments, first, last);
    }

    private static long offset(byte[] table, int i) {
        return (table[4 * i] & 0xffL) | (table[4 * i + 1] & 0xffL) << 8 | (table[4 * i + 2] & 0xffL) << 16
                | (table[4 * i + 3] & 0xffL) << 24;
    }

    private static byte[] join(List<byte[]> fragments, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            out.write(fragments.get(i), 0, fragments.get(i).length);
        }
        return out.toByteArray();
    }

    /** Decodes an RLE frame (Part 5 annex G) to pixels, sample plane after sample plane, little endian. */
    private static byte[] decodeRle(DicomObject d, byte[] data) throws IIOException {
        int rows = number(d, DDict.dRows);
        int cols = number(d, DDict.dColumns);
        int samples = Math.max(1, number(d, DDict.dSamplesPerPixel));
        int bytesPerSample = Math.max(1, number(d, DDict.dBitsAllocated) / 8);
        int n = rows * cols;
        if (data.length < 64) {
            throw new IIOException("the RLE frame has no header");
        }
        int segments = (int) offset(data, 0);
        if (segments != samples * bytesPerSample) {
            throw new IIOException("the RLE frame has " + segments + " segments, the image needs "
                    + samples * bytesPerSample);
        }
        byte[] out = new byte[n * samples * bytesPerSample];
        for (int s = 0; s < segments; s++) {
            int start = (int) offset(data, s + 1);
            int end = s + 1 < segments ? (int) offset(data, s + 2) : data.length;
            byte[] plane = unpackBits(data, start, end, n);
            int sample = s / bytesPerSample;
            // segments come most significant byte first
            int byteInSample = bytesPerSample - 1 - s % bytesPerSample;
            for (int i = 0; i < n; i++) {
                out[(sample * n + i) * bytesPerSample + byteInSample] = plane[i];
            }
        }
        return out;
    }

    private static byte[] unpackBits(byte[] data, int start, int end, int size) throws IIOException {
        byte[] out = new byte[size];
        int o = 0;
        int i = start;
        while (i < end && o < size) {
            int control = data[i++];
            if (control >= 0) {
                int count = Math.min(control + 1, Math.min(size - o, end - i));
                System.arraycopy(data, i, out, o, count);
                i += control + 1;
                o += count;
            } else if (control != -128) {
                int count = Math.min(1 - control, size - o);
                if (i >= end) {
                    break;
                }
                byte value = data[i++];
                for (int k = 0; k < count; k++) {
                    out[o++] = value;
                }
            }
        }
        if (o < size) {
            throw new IIOException("an RLE segment ends early");
        }
        return out;
    }

    /** Reads an ImageInputStream as an InputStream. */
    private static final class StreamAdapter extends InputStream {
        private final ImageInputStream in;

        StreamAdapter(ImageInputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            return in.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return in.read(b, off, len);
        }
    }
}
