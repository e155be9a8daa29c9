/*
 * Models one DICOM image in a viewer: its identifying UIDs, study and instance timing, pixel size,
 * frame count and timing, millimetre-per-pixel calibration and a thumbnail. The first constructor
 * reads all of this from a full DicomObject and renders the thumbnail from frame 0; the second
 * takes precomputed values and an optional thumbnail stream. Pixel data is fetched lazily through
 * the broker in getFrame and getImage, then cached in dicomObject, imageIO and frame until clear()
 * releases them. Comments, calibration, measurements and annotations are read and written through
 * the shared static source, keyed by the SOP instance UID, with measurements and annotations
 * stored as XML.
 */
package com.miroria.app.dicomview;

import com.archimed.dicom.ATValue;
import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.UID;
import com.miroria.api.dicom.ADicomImageIO;
import com.miroria.api.dicom.MiroriaDicomImage;
import com.miroria.api.dicom.Image4D;
import com.miroria.api.dicom.scu.QuerySCU;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.SDate;
import com.miroria.app.dicomview.annotation.Annotation;
import com.miroria.app.dicomview.measurement.Measurement;
import com.miroria.app.dicomview.measurement.MeasurementTarget;
import com.miroria.app.dicomview.source.SQLSource;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DCMImage implements MeasurementTarget, MiroriaDicomImage {
    /**
     * Shared by every instance and created as an SQLSource in the static initializer; all
     * persisted comments, calibration, measurements and annotations go through it.
     */
    private static DCMViewSource source;
    private Dimension size;
    /**
     * Stays -1 until a constructor sets it; the first constructor uses 1 when the frame-count
     * attribute is absent.
     */
    private int frameCount = -1;
    /**
     * Frame duration from which frameRate is derived as 1000 / frameTime; loadFrameTime and the
     * second constructor fall back to 40, which gives 25.
     */
    private float frameTime = 1.0F;
    private int image4DType;
    private String sopInstance;
    private String seriesUID;
    private String studyUID;
    private SDate studyDate;
    private SDate studyTime;
    private SDate instanceCreationTime;
    private Timestamp acquisitionDateTime;
    /**
     * Used to fetch this image's DicomObject on demand whenever the cached one is missing or not
     * loaded.
     */
    Broker broker;
    DicomObject dicomObject;
    ADicomImageIO imageIO;
    boolean ready;
    private float frameRate;
    /**
     * NaN means unknown; readPixelSpacing, calibrate and the setters fill these values.
     */
    double mmPerPixelX = Double.NaN;
    double mmPerPixelY = Double.NaN;
    /**
     * Set only when both spacings are positive numbers, or by calibrate and setCalibrated.
     */
    boolean calibrated;
    /**
     * Makes readPixelSpacing run its parsing once per instance, including when no spacing was
     * found.
     */
    boolean parsed;
    BufferedImage thumbnail;
    String comment;
    /**
     * Last decoded frame; for single-frame images it is decoded once and reused by getFrame and
     * getBufferedImage.
     */
    private BufferedImage frame;
    public static int mode;

    /**
     * Filled once by the static initializer; entries are looked up by index for log messages, XML
     * names and toString labels.
     */
    private static final String[] strings;

    static {
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            // Each entry passes through decode in table order, so indices in the table and in
            // strings stay the same.
            strings[i] = decode(encoded[i]);
        }
        source = new SQLSource();
    }

    // Reverses the XOR encoding of the string table
    private static String decode(String value) {
        // Each character is XORed with a key chosen by its position modulo 5, so the keys repeat
        // every five characters; the decoded text is interned.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public DCMImage(Broker broker, String sopInstance,
                    String seriesUID, String studyUID,
                    Date studyDate, String studyTime,
                    Date instanceCreationDate, String instanceCreationTime,
                    Timestamp acquisitionDateTime, DicomObject dcm) {
        this.broker = broker;

        this.sopInstance = sopInstance;
        this.seriesUID = seriesUID;
        this.studyUID = studyUID;
        // A null or unconvertible study date falls back to 1901-01-01 with a message on stderr, so
        // studyDate is never null once this constructor has run.
        if (studyDate != null) {
            try {
                this.studyDate = new SDate(studyDate);
            } catch (Throwable e) {
                this.studyDate = new SDate(1901, 1, 1);
                e.printStackTrace();
                System.err.println(strings[22]);
            }
        } else {
            this.studyDate = new SDate(1901, 1, 1);
            System.err.println(strings[22]);
        }
        // Must follow the studyDate assignment, because setStudyTime copies that date before
        // setting the time of day on it.
        setStudyTime(this.studyDate, studyTime);
        setInstanceCreationTime(instanceCreationDate, instanceCreationTime);
        setAcquisitionDateTime(acquisitionDateTime);

        // image width and height, 400 when missing
        Integer xObject = (Integer) dcm.get(467);
        int x = (xObject != null) ? xObject : 400;
        Integer yObject = (Integer) dcm.get(466);
        int y = (yObject != null) ? yObject : 400;
        this.size = new Dimension(x, y);

        // number of frames
        Object obj = dcm.get(464);
        if (obj == null) {
            this.frameCount = 1;
        } else {
            this.frameCount = (Integer) dcm.get(464);
            // Frame timing is read only when the frame-count attribute exists; otherwise frameTime
            // keeps its field default.
            loadFrameTime(dcm);
        }
        this.image4DType = Image4D.get4dType(dcm);
        // Parses the spacing from this full object and sets parsed, so later loads through the
        // broker skip parsing.
        readPixelSpacing(dcm);
        try {
            int thumbnailSize = AProperties.getInt(strings[21], 80);
            // Clamps the configured size to 80..240; for example 300 becomes 240 and 50 becomes
            // 80.
            thumbnailSize = Math.max(Math.min(thumbnailSize, 240), 80);
            ADicomImageIO imageIO = new ADicomImageIO(dcm);
            BufferedImage image = imageIO.getBufferedImage(0);
            int dicomImageType = image.getType();
            // The first frame is redrawn into a TYPE_INT_RGB image so the scaling step always
            // works on an RGB source.
            if (dicomImageType != BufferedImage.TYPE_INT_RGB) {
                BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = newImage.createGraphics();
                g.drawRenderedImage(image, new AffineTransform());
                image.flush();
                image = newImage;
                g.dispose();
                newImage = null;
            }
            int width = image.getWidth();
            // The width and height scales are independent, so the thumbnail is always
            // thumbnailSize square; a 512×256 frame at size 80 is scaled by 0.15625 and 0.3125.
            AffineTransform at =
                    AffineTransform.getScaleInstance((double) thumbnailSize / width, (double) thumbnailSize /
                            image.getHeight());
            BufferedImageOp bio = new AffineTransformOp(at,
                    AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
            this.thumbnail = bio.filter(image, null);
            // The local imageIO shadows the field and is disposed here, so the field stays null
            // and frames are decoded again on first use.
            imageIO.dispose();
        } catch (Exception e) {
            // A failure here leaves thumbnail null, while every other field set above keeps its
            // value.
            ErrorReport.process(e);
        }
    }

    public DCMImage(Broker broker, String sopInstance, String seriesUID,
                    String studyUID, Date studyDate, String studyTime,
                    Date instanceCreationDate, String instanceCreationTime,
                    Timestamp acquisitionDateTime,
                    Dimension size, int frameCount,
                    float frameTime, int image4DType, InputStream is) {

        this.broker = broker;
        this.sopInstance = sopInstance;
        this.seriesUID = seriesUID;
        this.studyUID = studyUID;
        this.studyDate = new SDate(studyDate);
        setStudyTime(this.studyDate, studyTime);
        setInstanceCreationTime(instanceCreationDate, instanceCreationTime);
        setAcquisitionDateTime(acquisitionDateTime);

        this.size = size;

        this.frameCount = frameCount;
        this.frameTime = frameTime;
        // A frame time of zero or below becomes 40 ms, which gives a frame rate of 25.
        if (this.frameTime <= 0) {
            this.frameTime = 40;
        }
        this.frameRate = (float) 1000.0 / this.frameTime;
        this.image4DType = image4DType;
        this.thumbnail = null;
        if (is != null) {
            try {
                // ImageIO.read returns null when no reader accepts the stream, and an IOException
                // is only printed, so thumbnail may remain null.
                this.thumbnail = ImageIO.read(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cached frame, which is null until getFrame has run and again after clear().
     */
    @Override
    public BufferedImage getBufferedImage() {
        return frame;
    }

    public Timestamp getAcquisitionDateTime() {
        return acquisitionDateTime;
    }

    private void setAcquisitionDateTime(Timestamp acquisitionDateTime) {
        this.acquisitionDateTime = acquisitionDateTime;
    }

    private void setInstanceCreationTime(Date date, String time) {
        // Unlike setStudyTime, a missing date or time clears the value without logging.
        if (time == null || date == null) {
            this.instanceCreationTime = null;
            return;
        }
        Matcher m;
        // A fractional-seconds part is cut off at the '.', so "101530.123" becomes "101530"; both
        // branches then match the same pattern from the string table.
        if (time.length() > 6) {
            int decimalSecond = time.indexOf('.');
            if (decimalSecond > 0) {
                time = time.substring(0, decimalSecond);
            }
            m = Pattern.compile(strings[23]).matcher(time);
        } else {
            m = Pattern.compile(strings[23]).matcher(time);
        }
        if (m.matches()) {
            try {
                // Groups 1 to 3 of the pattern are read as hour, minute and second.
                int h = Integer.valueOf(m.group(1));
                int min = Integer.valueOf(m.group(2));
                int s = Integer.valueOf(m.group(3));
                // The time of day is set on a copy of the date; milliseconds are left as the date
                // carries them.
                this.instanceCreationTime = new SDate(date);
                this.instanceCreationTime.set(Calendar.HOUR_OF_DAY, h);
                this.instanceCreationTime.set(Calendar.MINUTE, min);
                this.instanceCreationTime.set(Calendar.SECOND, s);
            } catch (Throwable e) {
                MiroriaLogger.log(Level.WARNING, strings[30] + time + strings[29] + date);
                this.instanceCreationTime = null;
            }
        } else {
            MiroriaLogger.log(Level.WARNING, strings[28] + time + strings[29] + date);
            this.instanceCreationTime = null;
        }
    }

    private void setStudyTime(SDate date, String time) {
        // A null time or date is logged and leaves studyTime null.
        if (time == null || date == null) {
            MiroriaLogger.log(Level.WARNING, strings[25] + time + strings[24] + date);
            this.studyTime = null;
            return;
        }
        Matcher m;
        if (time.length() > 6) {
            int decimalSecond = time.indexOf('.');
            if (decimalSecond > 0) {
                time = time.substring(0, decimalSecond);
            }
            m = Pattern.compile(strings[23]).matcher(time);
        } else {
            m = Pattern.compile(strings[23]).matcher(time);
        }
        if (m.matches()) {
            try {
                int h = Integer.valueOf(m.group(1));
                int min = Integer.valueOf(m.group(2));
                int s = Integer.valueOf(m.group(3));
                this.studyTime = new SDate(date);
                this.studyTime.set(Calendar.HOUR_OF_DAY, h);
                this.studyTime.set(Calendar.MINUTE, min);
                this.studyTime.set(Calendar.SECOND, s);
                // Milliseconds are zeroed so studyTime holds exactly the parsed second.
                this.studyTime.set(Calendar.MILLISECOND, 0);
            } catch (Throwable e) {
                MiroriaLogger.log(Level.WARNING, strings[26] + time + strings[24] + date);
                this.studyTime = null;
            }
        } else {
            MiroriaLogger.log(Level.WARNING, strings[27] + time + strings[24] + date);
            this.studyTime = null;
        }
    }

    public SDate getStudyTime() {
        return this.studyTime;
    }

    public SDate getInstanceCreationTime() {
        return this.instanceCreationTime;
    }

    private void loadFrameTime(DicomObject dcm) {
        // The 40 ms default holds whenever the pointer attribute is absent, names another element,
        // or parsing fails.
        this.frameTime = 40;
        try {
            if (dcm.getSize(465) > 0) {
                // the attribute in 465 points to the element holding the frame timing
                ATValue at = dcm.getATValue(465, 0);
                // The dictionary index found through the pointer attribute selects which timing
                // element to read.
                int pointer = DDict.lookupDDict(at.getGroup(), at.getElement());
                if (pointer == 254) {
                    this.frameTime = Float.parseFloat(dcm.getS(254));
                } else if (pointer == 256) {
                    int size = dcm.getSize(256);
                    float frameTime = 0;
                    for (int i = 0; i < size; i++) {
                        frameTime += Float.parseFloat(dcm.getS(256,
                                i));
                    }
                    frameTime /= (float) size;
                    if (frameTime > 0) {
                        this.frameTime = frameTime;
                    }
                }
            }
        } catch (Exception e) {
            // Errors are reported but do not stop the frame rate from being recomputed below.
            ErrorReport.process(e);
        }
        this.frameRate = (float) 1000.0 / this.frameTime;
    }

    public BufferedImage getThumbnail() {
        return this.thumbnail;
    }

    /**
     * Multi-frame images decode the requested index on every call, while a single-frame image
     * decodes once and returns the cached frame for any index.
     */
    @Override
    public synchronized BufferedImage getFrame(int index) throws Exception {
        if (this.frameCount > 1 || frame == null) {
            if (this.imageIO != null) {
                frame = imageIO.getBufferedImage(index);
            } else {
                // The object is fetched through the broker only when isDicomLoaded is false, and
                // frame timing is reloaded from the fetched object.
                if (!isDicomLoaded()) {
                    this.dicomObject = this.broker.getImageDicomObject(this);
                    if (this.dicomObject != null)
                        loadFrameTime(this.dicomObject);
                }
                // A null object from the broker makes this method return null instead of throwing.
                if (this.dicomObject == null)
                    return null;
                // Does nothing once parsed is set, for example after the first constructor.
                readPixelSpacing(this.dicomObject);
                // The imageIO kept here serves later frames until clear() disposes it.
                imageIO = new ADicomImageIO(dicomObject);
                frame = imageIO.getBufferedImage(index);
            }
        }
        return frame;
    }


    /**
     * Returns the frame converted to rgbType and overlaid with stored annotations and
     * measurements; when nothing changes it returns the cached frame itself, not a copy.
     */
    public synchronized BufferedImage getFrame(int index, boolean isAnnotationsVisible, boolean isMeseasurementVisible, int rgbType) throws Exception {
        BufferedImage frame = getFrame(index);
        // An rgbType of zero or below keeps the frame's own type.
        int type = rgbType <= 0 ? frame.getType() : rgbType;
        // The frame is converted only when rgbType is positive and differs from its type.
        if (frame.getType() != rgbType) {
            if (rgbType > 0) {
                BufferedImage newFrame = new BufferedImage(frame.getWidth(), frame.getHeight(), rgbType);
                Graphics2D g = newFrame.createGraphics();
                g.drawRenderedImage(frame, new AffineTransform());
                frame = newFrame;
                g.dispose();
            }
        }
        // A type of 0, which BufferedImage uses for custom types, falls back to TYPE_3BYTE_BGR for
        // the overlay images.
        type = type <= 0 ? BufferedImage.TYPE_3BYTE_BGR : type;
        if (isAnnotationsVisible) {
            // Annotations are reloaded from the source on every call and drawn onto a fresh copy,
            // so the cached frame is never drawn on.
            List<Annotation> onfrAnn = new ArrayList<Annotation>();
            int aCount = loadAnnotations(onfrAnn);
            if (aCount > 0) {
                BufferedImage newImage = new BufferedImage(frame.getWidth(), frame.getHeight(), type);
                Graphics2D g = newImage.createGraphics();
                g.drawRenderedImage(frame, new AffineTransform());
                for (Annotation lAnnotation : onfrAnn) {
                    lAnnotation.draw(g);
                }
                frame = newImage;
                g.dispose();
            }
        }
        if (isMeseasurementVisible) {
            List<Measurement> onfrMeas = new ArrayList<Measurement>();
            int mCount = loadMeasurements(onfrMeas);
            if (mCount > 0) {
                BufferedImage newImage = new BufferedImage(frame.getWidth(), frame.getHeight(), type);
                Graphics2D g = newImage.createGraphics();
                g.drawRenderedImage(frame, new AffineTransform());
                for (Measurement lMeasurement : onfrMeas) {
                    // Each measurement is given the full raster bounds of the frame as its display
                    // area before it is drawn.
                    lMeasurement.setDisplayRectangle(frame.getRaster().getBounds());
                    lMeasurement.draw(g);
                }
                frame = newImage;
                g.dispose();
            }
        }
        return frame;
    }

    /**
     * Fetches through the broker only when nothing is loaded; the result may still be null if the
     * broker returns null.
     */
    @Override
    public DicomObject getDicomObject()
            throws Exception {
        if (!isDicomLoaded()) {
            this.dicomObject = this.broker.getImageDicomObject(this);
        }
        return this.dicomObject;
    }

    public ADicomImageIO getImage()
            throws Exception {

        // Returns the cached decoder when present; unlike getFrame, a fresh load here does not
        // reload the frame timing.
        if (this.imageIO != null) {
            return imageIO;
        }

        if (!isDicomLoaded()) {
            this.dicomObject = this.broker.getImageDicomObject(this);
            if (this.dicomObject != null) {
                // Prints three attributes of the newly fetched object to standard output.
                System.out.println(strings[2] + dicomObject.get(425) + strings[3] + dicomObject.get(426) + strings[4] + dicomObject.get(63));
            }
        }
        if (this.dicomObject == null)
            return null;
        readPixelSpacing(this.dicomObject);
        imageIO = new ADicomImageIO(dicomObject);
        return imageIO;
    }

    void readPixelSpacing(DicomObject dcm) {
        if (this.parsed) return;
        // Items of the sequence are searched in order; each needs both spacing values and both
        // unit codes, or it is skipped.
        int count = dcm.getSize(385);
        ff:
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                DicomObject fgSeq = (DicomObject) dcm.get(385, i);
                Double colSpacing = (Double) fgSeq.get(399);
                Double rowSpacing = (Double) fgSeq.get(400);
                if (colSpacing == null || rowSpacing == null) continue;
                Integer xType = (Integer) fgSeq.get(395);
                Integer yType = (Integer) fgSeq.get(396);
                if (xType == null || yType == null) continue;
                // only unit code 3 is taken over, scaled by 10
                if (xType == 3) {
                    // For example a column spacing of 0.02 with unit code 3 gives mmPerPixelX =
                    // 0.2; an item can fill just one axis and a later item the other.
                    this.mmPerPixelX = Math.abs(10 * colSpacing);
                }
                if (yType == 3) {
                    this.mmPerPixelY = Math.abs(10 * rowSpacing);
                }
                if (!Double.isNaN(this.mmPerPixelX) &&
                        !Double.isNaN(this.mmPerPixelY) &&
                        (this.mmPerPixelX > 0) && (this.mmPerPixelY > 0)) {
                    // Stops at the first point where both axes hold positive values.
                    break ff;
                }
            }
        }
        try {
            // The fallback runs when either axis is still NaN or both are non-positive, and it
            // sets both axes to the same value.
            if (Double.isNaN(this.mmPerPixelX) || Double.isNaN(this.mmPerPixelY) ||
                    ((this.mmPerPixelX <= 0) && (this.mmPerPixelY <= 0))) {
                String s = null;
                if ((s = (String) dcm.get(470)) != null) {

                    this.mmPerPixelX = this.mmPerPixelY = Double.parseDouble(s);
                }
                // When both attributes are present, this second one wins because it is read last.
                if ((s = (String) dcm.get(308)) != null) {
                    this.mmPerPixelX = this.mmPerPixelY = Double.parseDouble(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!Double.isNaN(this.mmPerPixelX) && !Double.isNaN(this.mmPerPixelY) &&
                (this.mmPerPixelX > 0) && (this.mmPerPixelY > 0)) {
            this.calibrated = true;
        }
        // With no usable spacing in the object, the shared source is asked for a stored
        // calibration of this image.
        if (!this.calibrated) {
            loadCalibration();
        }
        // Set even when no spacing was found, so later calls never parse again.
        this.parsed = true;
    }

    /**
     * After clear(), getFrame and getImage fetch and decode through the broker again, but parsed
     * stays set, so pixel spacing is not reread and the thumbnail is not rebuilt.
     */
    public void clear() {
        if (dicomObject != null) {
            dicomObject.clear();
            dicomObject = null;
        }
        if (this.imageIO != null) {
            this.imageIO.dispose();
            this.imageIO = null;
        }
        if (this.thumbnail != null) {
            this.thumbnail.flush();
            this.thumbnail = null;
        }
        if (this.frame != null) {
            frame.flush();
            this.frame = null;
        }
    }

    @Override
    public Dimension getSize() {
        return this.size;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public float getFrameRate() {
        return this.frameRate;
    }

    public float getFrameTime() {
        return this.frameTime;
    }

    public int getImage4DType() {
        return this.image4DType;
    }

    public String getSopInstance() {
        return this.sopInstance;
    }

    public String getSeriesUID() {
        return this.seriesUID;
    }

    public String getStudyUID() {
        return this.studyUID;
    }

    public java.util.Date getStudyDate() {
        return this.studyDate;
    }

    @Override
    public String getComment() {
        // Queried from the source once; a null result is cached as an empty string, so the source
        // is not asked again.
        if (this.comment == null) {
            this.comment = source.getAttachedImageComment(this.getSopInstance());
            if (this.comment == null)
                this.comment = "";
        }
        return this.comment;
    }

    @Override
    public boolean isCalibrated() {
        return this.calibrated;
    }

    public void setCalibrated(boolean c) {
        this.calibrated = c;
    }

    @Override
    public void calibrate(double horizontal, double vertical) {
        this.mmPerPixelX = horizontal;
        this.mmPerPixelY = vertical;
        this.calibrated = true;
        storeCalibration();
    }

    @Override
    public double getMMPerPixelX() {
        return this.mmPerPixelX;
    }

    public void setMMPerPixelX(double x) {
        this.mmPerPixelX = x;
    }

    @Override
    public double getMMPerPixelY() {
        return this.mmPerPixelY;
    }

    public void setMMPerPixelY(double y) {
        this.mmPerPixelY = y;
    }

    private void storeCalibration() {
        source.storeImageCalibration(this);
    }

    private void loadCalibration() {
        source.loadCalibration(this);
    }

    @Override
    public String getMeasurementTargetID() {
        return sopInstance;
    }

    /**
     * Writes to the source only the measurements whose target ID equals this image's SOP instance
     * UID.
     */
    public void storeMeasurements(Collection<Measurement> measurements) throws Exception {
        DocumentBuilder doc =
                DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = doc.newDocument();
        Element root = document.createElement(strings[1]);
        root.setAttribute(strings[0], sopInstance);
        document.appendChild(root);
        boolean bNotEmpty = false;
        for (Measurement m : measurements) {
            if (m.getTargetID().equals(sopInstance)) {
                Element xmlMeasurement = m.createElement(document);
                root.appendChild(xmlMeasurement);
                bNotEmpty = true;
            }
        }
        // With no matching measurement, a null stream and length 0 are passed to the source.
        if (!bNotEmpty) {
            // No measurements belong to this image, erase the stored measurement data
            source.updateMeasurementData(sopInstance, null, 0);
            return;
        }

        TransformerFactory tf = TransformerFactory.newInstance();
        javax.xml.transform.Transformer xmlTransformer = tf.newTransformer();
        javax.xml.transform.Source xmlSource = new javax.xml.transform.dom.DOMSource((org.w3c.dom.Node) document);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        javax.xml.transform.Result xmlResult = new javax.xml.transform.stream.StreamResult(os);
        // The document is serialized with the default transformer into an in-memory byte buffer,
        // whose length is passed along with the stream.
        xmlTransformer.transform(xmlSource, xmlResult);

        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        source.updateMeasurementData(sopInstance, is, os.toByteArray().length);
    }

    /**
     * Works like storeMeasurements, but with its own root element name and the annotation store.
     */
    public void storeAnnotations(Collection<Annotation> annotations) throws Exception {
        DocumentBuilder doc =
                DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = doc.newDocument();
        Element root = document.createElement(strings[31]);
        root.setAttribute(strings[0], sopInstance);
        document.appendChild(root);
        boolean bNotEmpty = false;
        for (Annotation ann : annotations) {
            if (ann.getTargetID().equals(sopInstance)) {
                Element xmlAn = ann.createElement(document);
                root.appendChild(xmlAn);
                bNotEmpty = true;
            }
        }
        if (!bNotEmpty) {
            // No annotations belong to this image, erase the stored annotation data
            source.updateAnnotationData(sopInstance, null, 0);
            return;
        }

        TransformerFactory tf = TransformerFactory.newInstance();
        javax.xml.transform.Transformer xmlTransformer = tf.newTransformer();
        javax.xml.transform.Source xmlSource = new javax.xml.transform.dom.DOMSource((org.w3c.dom.Node) document);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        javax.xml.transform.Result xmlResult = new javax.xml.transform.stream.StreamResult(os);
        xmlTransformer.transform(xmlSource, xmlResult);

        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        // For a new ByteArrayInputStream, available() is the full byte count of the serialized
        // document.
        source.updateAnnotationData(sopInstance, is, is.available());
    }

    /**
     * Appends to the caller's list without clearing it and returns how many were added; it returns
     * 0 when no document is stored.
     */
    public int loadMeasurements(List<Measurement> measurements) {
        Document document = source.getImageMeasurementData(sopInstance);
        if (document == null) return 0;
        NodeList nodes = document.getDocumentElement().getChildNodes();
        int measCount = 0;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only element children of the root are used, so text and whitespace nodes between
            // them are skipped.
            if (!(node instanceof Element)) {
                continue;
            }
            Measurement m = Measurement.createMeasurement(this, (Element) node);
            // Elements for which createMeasurement returns null are skipped and not counted.
            if (m != null) {
                measurements.add(m);
                measCount++;
            }
        }
        return measCount;
    }

    /**
     * Same flow as loadMeasurements, building annotations bound to this SOP instance UID.
     */
    public int loadAnnotations(List<Annotation> annotations) {
        Document document = source.getAnnotationData(sopInstance);
        if (document == null) return 0;
        NodeList nodes = document.getDocumentElement().getChildNodes();
        int measCount = 0;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Annotation m = Annotation.createAnnotation(this.sopInstance, (Element) node);
            if (m != null) {
                annotations.add(m);
                measCount++;
            }
        }
        return measCount;
    }

    @Override
    public String getPath() {
        try {
            // Fetches only when the field is null, and drops the object afterwards, even one
            // cached before, so the next decode fetches it again.
            if (this.dicomObject == null)
                this.dicomObject = this.broker.getImageDicomObject(this);
            String path = this.dicomObject.getS(QuerySCU.IMAGE_PATH_TAG);
            this.dicomObject = null;
            return path;
        }
        catch (Exception exc) {
            // Any exception, including a null object from the broker, yields null.
            return null;
        }
    }

    boolean isDicomLoaded() {
        // An object counts as loaded only when attribute 63 is present; otherwise callers fetch it
        // again.
        return ((this.dicomObject == null) ? false :
                (this.dicomObject.get(63) != null));
    }

    public String dump() {
        try {
            if (this.dicomObject == null)
                this.dicomObject = this.broker.getImageDicomObject(this);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // File meta information, when present, is written before the dataset into the same
            // buffer.
            DicomObject fmi =
                    this.dicomObject.getFileMetaInformation();
            if (fmi != null)
                fmi.dumpVRs(bos);
            this.dicomObject.dumpVRs(bos);
            // The fetched object is dropped again rather than kept cached.
            this.dicomObject = null;
            return bos.toString();
        }
        catch (Exception exc) {
        }
        // Any failure returns the fixed table entry instead of a dump.
        return strings[13];
    }

    @Override
    public String toString() {
        try {
            // Builds labelled attribute values, with UID names looked up through UID.getUIDEntry,
            // and drops the fetched object at the end.
            StringBuffer str = new StringBuffer();
            if (this.dicomObject == null)
                this.dicomObject = broker.getImageDicomObject(this);
            DicomObject dcm = this.dicomObject.getFileMetaInformation();
            if (dcm != null) {
                String uid = dcm.getS(31);
                str.append(strings[18]).append(UID.getUIDEntry(uid).getName()).append(strings[16]);
            }
            dcm = this.dicomObject;
            String uid = dcm.getS(62);
            str.append(strings[6]).append(UID.getUIDEntry(uid).getName()).append(strings[16]);
            str.append(strings[17]).append(dcm.getS(63)).
                    append(strings[16]);
            str.append(strings[8]).append(dcm.getS(84)).
                    append(strings[16]);
            str.append(strings[14]).append(dcm.getS(148)).
                    append(strings[16]);
            str.append(strings[12]).append(dcm.getS(147)).
                    append(strings[16]);
            str.append(strings[19]).append(dcm.getS(64))
                    .
                            append(strings[16]);
            String path = dcm.getS(QuerySCU.IMAGE_PATH_TAG);
            if (path != null)

                str.append(strings[5]).
                        append(path).append(strings[16]);
            if (dcm.getSize(464) > 0) {
                // The total duration is frameTime times the frame count; for example 10 frames at
                // 40 ms give 400.0.
                int numberOfFrames = dcm.getI(464);
                str.append(strings[7]).append(numberOfFrames).
                        append(strings[16]).append(strings[10]).
                        append(frameTime * numberOfFrames).append(strings[9]);
            }
            str.append(strings[20]).append(dcm.getI(467)).
                    append(strings[16]);
            str.append(strings[15]).append(dcm.getI(466)).
                    append(strings[16]);
            str.append(strings[11]).append(dcm.getS(462)).
                    append(strings[16]);
            this.dicomObject = null;
            return str.toString();
        }
        catch (Exception exc) {
            // On any failure the stack trace is printed and the fixed table entry is returned.
            exc.printStackTrace();
        }
        return strings[13];
    }

}
