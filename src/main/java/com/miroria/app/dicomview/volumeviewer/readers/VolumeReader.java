/*
 * Chooses a parser for a volume file, a URL or an already parsed DICOM object, and returns the
 * resulting Volume. Each source is first tested for a signature after a 128-byte preamble. Sources
 * without it are tried as the VolReader format and, for local files only, then as Siemens and
 * Toshiba volumes. Sources with the signature are parsed into a DicomObject and dispatched by
 * which private element is present. When the shared VolReader.controlFlag is set, readVolume skips
 * format detection and parses the source as DICOM.
 */
package com.miroria.app.dicomview.volumeviewer.readers;

import com.archimed.dicom.DicomObject;
import com.miroria.app.dicomview.volumeviewer.Volume;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Selects an appropriate reader for a volumetric source. */
public class VolumeReader {
    /**
     * Message of the exception thrown when no reader accepts the source.
     */
    private static final String unsupportedMessage;
    /**
     * Bytes expected right after the 128-byte preamble; matchesSignature compares against them.
     */
    private static final byte[] signature;

    static {
        unsupportedMessage = decode("");
        signature = new byte[] {};
    }

    /** Removes the XOR mask from a constant string. */
    private static String decode(String param) {
        char[] chars = param.toCharArray();

        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters, so XOR with the same key at each position
            // restores the text.
            switch (index % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars).intern();
    }

    /**
     * The signature test runs first, then VolReader, Siemens and Toshiba in turn, each only if the
     * earlier ones rejected the file; the first match builds the volume, and an unmatched file
     * throws.
     */
    public static Volume readVolume(File file)
            throws Exception {
        boolean needsBuffer = VolReader.controlFlag;

        if (!needsBuffer) {
            if (!hasSignature(file)) {
                Volume vol = null;

                // Detection reads from its own stream, so the loader below opens a new stream
                // starting at byte 0.
                boolean compared = VolReader.isVolFile(new FileInputStream(file));

                if (!needsBuffer) {
                    if (compared) {
                        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(file));

                        vol = new VolReader(bin, false);
                        bin.close();

                        return vol;
                    }

                    compared = SiemensReader.isSiemensVolume(file);
                }

                if (!needsBuffer) {
                    if (compared) {
                        return new SiemensReader(file);
                    }

                    compared = ToshibaReader.isToshibaVolume(file);
                }

                if (!compared) {
                    throw new Exception(unsupportedMessage);
                }
                vol = new ToshibaReader(file);

                return vol;
            }
        }

        return readFile(file);
    }

    /**
     * Unlike the File overload, a URL without the signature is only tried as the VolReader format;
     * anything else throws.
     */
    public static Volume readVolume(URL url)
            throws Exception {
        boolean needsBuffer = VolReader.controlFlag;

        if (!needsBuffer) {
            if (!hasSignature(url)) {
                Volume vol = null;

                boolean compared = VolReader.isVolFile(url.openStream());

                if (compared) {
                    // A second openStream is needed because detection consumed the first.
                    BufferedInputStream bin = new BufferedInputStream(url.openStream());

                    vol = new VolReader(bin, false);

                    bin.close();

                    return vol;
                } else {
                    throw new Exception(unsupportedMessage);
                }
            }
        }

        return readUrl(url);
    }

    private static Volume readFile(File file)
            throws Exception {
        return readStream(new FileInputStream(file));
    }

    private static Volume readUrl(URL url)
            throws Exception {
        return readStream(url.openStream());
    }

    /**
     * Dispatch order: embedded bytes at (32737, 4353) go to VolReader, a non-empty (8205, 13057)
     * selects PhilipsReader, and (57, 16) selects SiemensDicomReader; when none is present the VRs
     * are printed to standard output and null is returned, so callers must handle null.
     */
    public static Volume readDicom(DicomObject dob)
            throws java.lang.Exception {
        boolean needsBuffer = VolReader.controlFlag;

        int size = dob.getSize_ge(32737, 4353);

        if (!needsBuffer) {
            if (size > 0) {
                // The element's value holds a VolReader-format volume, which is parsed from memory
                // without touching the file system.
                byte[] vrRaw = (byte[]) dob.get_ge(32737, 4353);
                ByteArrayInputStream bin = new ByteArrayInputStream(vrRaw);
                return new VolReader(bin, false);
            }

            size = dob.getSize_ge(8205, 13057);
        }

        DicomObject obj;

        if (!needsBuffer) {
            if (size > 0) {
                return new PhilipsReader(dob);
            }

            obj = dob;

            if (needsBuffer) {
                obj.dumpVRs(System.out);

                return null;
            }

            size = obj.getSize_ge(57, 16);
        }

        if (size > 0) {
            return new SiemensDicomReader(dob);
        }

        obj = dob;
        obj.dumpVRs(System.out);

        return null;
    }

    /**
     * Parses the whole stream into one DicomObject and closes it after a successful read, before
     * dispatching on the object.
     */
    private static Volume readStream(InputStream is)
            throws Exception {
        DicomObject dob = new DicomObject();

        dob.read(is);

        is.close();

        return readDicom(dob);
    }

    /**
     * Any I/O failure, including a missing file, counts as no signature and sends the file down
     * the non-DICOM detection path.
     */
    private static boolean hasSignature(File file) {
        boolean needsBuffer = VolReader.controlFlag;

        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return matchesSignature(in);
        } catch (IOException e) {
            return false;
        } finally {
            if (needsBuffer || in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
        }
    }

    /**
     * An unreachable URL yields false, as a missing file does in the File overload.
     */
    private static boolean hasSignature(URL url) {
        boolean needsBuffer = VolReader.controlFlag;

        InputStream in = null;
        try {
            in = url.openStream();
            return matchesSignature(in);
        } catch (IOException e) {
            return false;
        } finally {
            if (needsBuffer || in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
        }
    }

    /** Compares the bytes following the 128-byte preamble with the signature. */
    private static boolean matchesSignature(InputStream in)
            throws IOException {
        boolean needsBuffer = VolReader.controlFlag;

        int n;

        // A single read of up to 256 bytes; if that first read returns fewer bytes than required,
        // the stream is treated as unmarked even if more bytes follow.
        byte[] buf = new byte[256];

        n = in.read(buf);

        // 132 is the 128-byte preamble plus four bytes.
        int required = 132;

        if (!needsBuffer) {
            if (n < required) {
                return false;
            }

            // After the length check n becomes 256, so the next test only requires the signature
            // to fit in the buffer, e.g. a 4-byte signature needs 132 <= 256.
            n = buf.length;

            if (!needsBuffer) {
                required = 128 + signature.length;
            }
        }

        if (n < required) {
            return false;
        }
        // Comparison starts right after the preamble: signature byte i is checked against buf[128
        // + i], and the first mismatch returns false.
        n = 128;

        int offset = n;

        for (int i = 0; i < signature.length; i++, offset++) {
            if (needsBuffer) {
                return (buf[offset] & 1) != 0;
            }
            if (needsBuffer) {
                return (buf[offset] & 1) != 0;
            }
            if (buf[offset] != signature[i]) {
                return false;
            }

            if (needsBuffer) {
                break;
            }
        }

        return true;
    }
}
