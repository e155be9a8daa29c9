// Stand-in for the commercial DICOM toolkit com.archimed.dicom: TransferSyntax, the constants of the transfer syntax UIDs.
package com.archimed.dicom;

/** The transfer syntaxes by constant; TransferSyntax.getUIDEntry looks them up. */
public class TransferSyntax extends UID {

    /** 1.2.840.10008.1.2 Implicit VR Little Endian */
    public static final int ImplicitVRLittleEndian = 8193;
    /** 1.2.840.10008.1.2.1 Explicit VR Little Endian */
    public static final int ExplicitVRLittleEndian = 8194;
    /** 1.2.840.10008.1.2.2 Explicit VR Big Endian */
    public static final int ExplicitVRBigEndian = 8195;
    /** 1.2.840.10008.1.2.4.50 JPEG Baseline (Process 1) */
    public static final int JPEGBaseline = 8196;
    /** 1.2.840.10008.1.2.4.51 JPEG Extended (Process 2 & 4) */
    public static final int JPEGExtended = 8197;
    /** 1.2.840.10008.1.2.5 RLE Lossless */
    public static final int RLELossless = 8198;
    /** 1.2.840.10008.1.2.4.57 JPEG Lossless, Non-Hierarchical (Process 14) */
    public static final int JPEGLossless = 8199;
    /** 1.2.840.10008.1.2.4.70 JPEG Lossless, Non-Hierarchical, First-Order Prediction (Process 14 [Selection Value 1]) */
    public static final int JPEGLosslessSV1 = 8200;
    /** 1.2.840.10008.1.2.1.99 Deflated Explicit VR Little Endian */
    public static final int DeflatedExplicitVRLittleEndian = 8201;
    /** 1.2.840.10008.1.2.4.80 JPEG-LS Lossless Image Compression */
    public static final int JPEGLSLossless = 8202;
    /** 1.2.840.10008.1.2.4.81 JPEG-LS Lossy (Near-Lossless) Image Compression */
    public static final int JPEGLSNearLossless = 8203;
    /** 1.2.840.10008.1.2.4.90 JPEG 2000 Image Compression (Lossless Only) */
    public static final int JPEG2000Lossless = 8204;
    /** 1.2.840.10008.1.2.4.91 JPEG 2000 Image Compression */
    public static final int JPEG2000 = 8205;
    /** 1.2.840.10008.1.2.4.100 MPEG2 Main Profile @ Main Level */
    public static final int MPEG2 = 8206;

    protected TransferSyntax() {
    }

    /** Puts these UIDs into the table (called once, by UID). */
    static void addAll() {
        UID.add(new UIDEntry(ImplicitVRLittleEndian, "1.2.840.10008.1.2", "Implicit VR Little Endian", "ImplicitVRLittleEndian", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(ExplicitVRLittleEndian, "1.2.840.10008.1.2.1", "Explicit VR Little Endian", "ExplicitVRLittleEndian", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(ExplicitVRBigEndian, "1.2.840.10008.1.2.2", "Explicit VR Big Endian", "ExplicitVRBigEndian", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(JPEGBaseline, "1.2.840.10008.1.2.4.50", "JPEG Baseline (Process 1)", "JPEGBaseline", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(JPEGExtended, "1.2.840.10008.1.2.4.51", "JPEG Extended (Process 2 & 4)", "JPEGExtended", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(RLELossless, "1.2.840.10008.1.2.5", "RLE Lossless", "RLELossless", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(JPEGLossless, "1.2.840.10008.1.2.4.57", "JPEG Lossless, Non-Hierarchical (Process 14)", "JPEGLossless", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(JPEGLosslessSV1, "1.2.840.10008.1.2.4.70", "JPEG Lossless, Non-Hierarchical, First-Order Prediction (Process 14 [Selection Value 1])", "JPEGLosslessSV1", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(DeflatedExplicitVRLittleEndian, "1.2.840.10008.1.2.1.99", "Deflated Explicit VR Little Endian", "DeflatedExplicitVRLittleEndian", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(JPEGLSLossless, "1.2.840.10008.1.2.4.80", "JPEG-LS Lossless Image Compression", "JPEGLSLossless", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(JPEGLSNearLossless, "1.2.840.10008.1.2.4.81", "JPEG-LS Lossy (Near-Lossless) Image Compression", "JPEGLSNearLossless", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(JPEG2000Lossless, "1.2.840.10008.1.2.4.90", "JPEG 2000 Image Compression (Lossless Only)", "JPEG2000Lossless", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(JPEG2000, "1.2.840.10008.1.2.4.91", "JPEG 2000 Image Compression", "JPEG2000", UIDEntry.TRANSFER_SYNTAX));
        UID.add(new UIDEntry(MPEG2, "1.2.840.10008.1.2.4.100", "MPEG2 Main Profile @ Main Level", "MPEG2", UIDEntry.TRANSFER_SYNTAX));
    }
}
