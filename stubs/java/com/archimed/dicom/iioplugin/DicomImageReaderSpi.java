// Stand-in for the commercial DICOM toolkit com.archimed.dicom.iioplugin: DicomImageReaderSpi, the ImageIO service provider of DicomImageReader.
package com.archimed.dicom.iioplugin;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import com.archimed.dicom.DicomObject;

/**
 * Makes DicomImageReaders. It takes a DicomObject or an ImageInputStream over a DICOM file
 * ("DICM" after the preamble). Its file suffixes are "dcm" and "dicom".
 */
public class DicomImageReaderSpi extends ImageReaderSpi {

    public DicomImageReaderSpi() {
        super("Miroria", "1.0", new String[] {"dicom", "DICOM"}, new String[] {"dcm", "dicom"},
                new String[] {"application/dicom"}, DicomImageReader.class.getName(),
                new Class<?>[] {ImageInputStream.class, DicomObject.class}, null, false, null, null, null, null,
                false, null, null, null, null);
    }

    @Override
    public boolean canDecodeInput(Object source) throws IOException {
        if (source instanceof DicomObject) {
            return true;
        }
        if (!(source instanceof ImageInputStream)) {
            return false;
        }
        ImageInputStream in = (ImageInputStream) source;
        byte[] head = new byte[132];
        in.mark();
        try {
            in.readFully(head);
        } catch (IOException e) {
            return false;
        } finally {
            in.reset();
        }
        return head[128] == 'D' && head[129] == 'I' && head[130] == 'C' && head[131] == 'M';
    }

    @Override
    public ImageReader createReaderInstance(Object extension) {
        return new DicomImageReader(this);
    }

    @Override
    public String getDescription(Locale locale) {
        return "DICOM image reader";
    }
}
