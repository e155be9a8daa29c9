/*
 * Background thread that writes each selected DCMImage to disk under a name derived from the
 * chosen file. run splits the target path into a base name and an extension and picks a format
 * from the extension. It then loops over the selection, advancing the progress window and asking
 * before overwriting an existing file. Each image is written as raw bytes from a DICOM element, as
 * a rendered and encoded frame, or as an AVI through the browser. An exception reports the error
 * and returns at once; otherwise the progress window closes and a dialog reports how many files
 * were counted.
 */
package com.miroria.app.dicomview;

import com.miroria.api.controls.ACheckBox;
import com.miroria.api.utils.ErrorReport;
import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.SeekableOutputStream;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codecimpl.BMPCodec;
import com.sun.media.jai.codecimpl.BMPImageEncoder;
import com.sun.media.jai.codecimpl.JPEGCodec;
import com.sun.media.jai.codecimpl.JPEGImageEncoder;
import com.sun.media.jai.codecimpl.TIFFCodec;
import com.sun.media.jai.codecimpl.TIFFImageEncoder;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

class ImageExportThread extends Thread {

    final File file;
    /**
     * The elements are cast to DCMImage in run, and the list's size decides whether numbered file
     * names are used.
     */
    final ArrayList selectionList;
    final ImageBrowser.ProgressWindow progressWindow;
    /**
     * When true and the extension matches strings[2], images are written as raw bytes instead of
     * rendered frames.
     */
    final boolean exportingVolume;
    final ACheckBox useMeasurements;
    final ACheckBox useAnnotation;
    /**
     * When true, no frame is rendered and each file is produced by browser.exportAvi.
     */
    final boolean exportingAvi;
    final ImageBrowser browser;

    private static final String[] strings;

    static {
        // The table is built once at class load; run indexes it for the path suffix, format names,
        // codec names, number pattern, file mode and message keys.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] stringdata = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            stringdata[i] = decode(encoded[i]);
        }
        strings = stringdata;
    }

    // XOR-decodes a string with a repeating five-character key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ "Ci&ok".charAt(i % 5));
        }
        return new String(chars).intern();
    }

    ImageExportThread(ImageBrowser browser, File file, ArrayList selectionList, ImageBrowser.ProgressWindow progressWindow, boolean exportingVolume, ACheckBox useMeasurements, ACheckBox useAnnotation, boolean exportingAvi) {
        this.browser = browser;
        this.file = file;
        this.selectionList = selectionList;
        this.progressWindow = progressWindow;
        this.exportingVolume = exportingVolume;
        this.useMeasurements = useMeasurements;
        this.useAnnotation = useAnnotation;
        this.exportingAvi = exportingAvi;
    }

    @Override
    public void run() {
        String path = this.file.getAbsolutePath();
        // lastIndexOf(int) searches for a character code: 92 is backslash and 47 is slash, so both
        // separators are found and the later one wins.
        int slashIndex = path.lastIndexOf(92);
        int altSlashIndex = path.lastIndexOf(47);
        int index = (altSlashIndex > slashIndex) ? altSlashIndex : slashIndex;
        int firstDotAfterSlash = ((index < 0) ? 0 : index);
        // Only the last path segment is searched for a dot. For C:\out.d\scan the index is 8,
        // substring(9) is "scan", indexOf returns -1, and strings[5] is appended.
        firstDotAfterSlash = path.substring(firstDotAfterSlash + 1).indexOf('.');
        if (firstDotAfterSlash < 0) {
            path = path + strings[5];
        }
        int extIndex = path.lastIndexOf('.');
        String extension = path.substring(extIndex + 1);
        String basePath = path.substring(0, extIndex);
        // Each matching extension overrides formatName; an extension matching none keeps
        // strings[14], which the branch below encodes with the JPEG codec.
        String formatName = strings[14];
        if (extension.equals(strings[7])) {
            formatName = strings[6];
        }
        if (extension.equals(strings[15])) {
            formatName = strings[12];
        }
        if (extension.equals(strings[8])) {
            formatName = strings[1];
        }
        int imageTotal = 0;

        for (int i = 0; i < this.selectionList.size(); ++i) {

            // Progress is 1-based, so the first image reports 1.
            this.progressWindow.setStatus(i + 1);
            String filename = basePath;
            // With several images, the loop index formatted by the strings[10] pattern is appended
            // to the base name, so the files get distinct names; a single image keeps the base
            // name.
            if (this.selectionList.size() > 1) {
                DecimalFormat format = new DecimalFormat(strings[10]);
                filename = filename + format.format(i);
            }
            filename = filename + "" + extension;
            // An element that is not a DCMImage throws ClassCastException, which the catch below
            // turns into an error report that ends the export.
            DCMImage image = (DCMImage) this.selectionList.get(i);

            try {
                String imagePath;

                // This volume path skips rendering, so the overlay checkboxes are disabled because
                // they are never read here; the byte array from the DICOM object is written
                // unchanged.
                if (this.exportingVolume && extension.equalsIgnoreCase(strings[2])) {

                    this.useMeasurements.setEnabled(false);
                    this.useAnnotation.setEnabled(false);
                    byte[] data = (byte[]) image.getDicomObject().get_ge(32737, 4353);
                    File imageFile = new File(imagePath = filename);
                    if (imageFile.exists()) {
                        // Answering No skips only this image, and Cancel leaves the loop but still
                        // shows the summary. Closing the dialog returns CLOSED_OPTION, which
                        // matches neither test, so the file is overwritten.
                        int result = JOptionPane.showConfirmDialog(this.browser.frame,
                                MessageFormat.format(this.browser.resource.getString(strings[4]),
                                        imagePath),
                                this.browser.resource.getString(strings[3]),
                                JOptionPane.YES_NO_CANCEL_OPTION);
                        if (result == JOptionPane.NO_OPTION) {
                            continue;
                        }
                        if (result == JOptionPane.CANCEL_OPTION) {
                            break;
                        }
                    }

                    BufferedOutputStream bufferedStream = new BufferedOutputStream(new FileOutputStream(imageFile));
                    bufferedStream.write(data);
                    bufferedStream.close();
                    // Raw volume writes move to the next image without incrementing imageTotal.
                    continue;
                }

                BufferedImage bufferedImage = null;
                // Frame 0 is rendered with overlays that follow the checkbox states; for AVI
                // export bufferedImage stays null and only exportAvi uses the image.
                if (!this.exportingAvi) {
                    bufferedImage = image.getFrame(0, this.useAnnotation.isSelected(), this.useMeasurements.isSelected(), 5);
                }

                File outputFile = new File(imagePath = filename);
                if (outputFile.exists()) {
                    int result = JOptionPane.showConfirmDialog(this.browser.frame,
                            MessageFormat.format(this.browser.resource.getString(strings[4]),
                                    imagePath),
                            this.browser.resource.getString(strings[3]),
                            JOptionPane.YES_NO_CANCEL_OPTION);
                    if (result == JOptionPane.NO_OPTION) {
                        continue;
                    }
                    if (result == JOptionPane.CANCEL_OPTION) {
                        break;
                    }
                }

                if (!this.exportingAvi) {
                    // Each codec branch increments imageTotal only after encoding and closing
                    // succeed; an exception jumps to the catch before the increment.
                    if (formatName.equals(strings[12])) {

                        FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                        TIFFEncodeParam encodeParam = new com.sun.media.jai.codec.TIFFEncodeParam();
                        encodeParam.setCompression(1);
                        TIFFImageEncoder encoder = (TIFFImageEncoder) TIFFCodec.createImageEncoder(strings[13], fileOutputStream, encodeParam);
                        encoder.encode(bufferedImage);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        ++imageTotal;
                    } else if (formatName.equals(strings[1])) {

                        SeekableOutputStream seekableOutputStream = new SeekableOutputStream(new RandomAccessFile(outputFile, strings[11]));
                        BMPEncodeParam encodeParam = new BMPEncodeParam();
                        encodeParam.setCompressed(false);
                        BMPImageEncoder encoder = (BMPImageEncoder) BMPCodec.createImageEncoder(strings[8], seekableOutputStream, encodeParam);
                        encoder.encode(bufferedImage);
                        seekableOutputStream.flush();
                        seekableOutputStream.close();
                        ++imageTotal;
                    } else if (formatName.equals(strings[14])) {

                        FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                        JPEGEncodeParam encodeParam = new JPEGEncodeParam();
                        // JAI's JPEG quality runs from 0 to 1, so 0.99 keeps near-maximum quality.
                        encodeParam.setQuality(0.99f);
                        JPEGImageEncoder encoder = (JPEGImageEncoder) JPEGCodec.createImageEncoder(strings[9], fileOutputStream, encodeParam);
                        encoder.encode(bufferedImage);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        ++imageTotal;
                    } else if (ImageIO.write(bufferedImage, formatName, outputFile)) {
                        ++imageTotal;
                    }
                } else {

                    // Only a true result from the browser's AVI export is counted.
                    boolean result = this.browser.exportAvi(image, outputFile);
                    if (result) {
                        ++imageTotal;
                    }
                }
            } catch (Exception exception) {

                // The first failure ends the thread here, skipping the remaining images, the
                // progress-window cleanup and the summary dialog.
                ErrorReport.process(exception, this.browser.resource.getString(strings[3]));
                return;
            }
        }

        // Reached when the loop finishes or is cancelled.
        this.progressWindow.setVisible(false);
        this.progressWindow.dispose();

        // imageTotal is passed as a string argument into the strings[0] message pattern.
        JOptionPane.showMessageDialog(this.browser.frame,
                MessageFormat.format(this.browser.resource.getString(strings[0]),
                        (Object[]) new String[]{"" + imageTotal}),
                this.browser.resource.getString(strings[3]),
                JOptionPane.INFORMATION_MESSAGE);
    }
}
