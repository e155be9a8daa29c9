/*
 * Holds an image for a printed page and draws it to the screen, PDF, HTML and XML. The image comes
 * from one of three sources: a file path resolved against the user directory, an ImageIcon, or a
 * BufferedImage. Each setter stores its source and copies the pixel width and height into the
 * component size as points. An optional explicit image size caps the drawn size on screen and
 * replaces it in PDF output and in getPreferredSize. Each output method uses the first non-null
 * source in its own fixed order, and readXml restores what writeXml stores.
 */
package com.miroria.api.print.framework;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.xml.XMLOutputStream;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class PFImage extends PFPainter implements PFResizable {
    /**
     * One Canvas shared by every instance, passed as the image observer to each drawImage call.
     */
    static Canvas imageObserver = new Canvas();
    ImageIcon icon;
    BufferedImage bufferedImage;
    private PFSize imageSize;              // explicit size set by setImageSize, limits the drawn size

    String filePath;
    /**
     * Height in points of the comment paragraph, recorded by setComment and subtracted from the
     * buffered image's drawn height in print.
     */
    double commentHeight = 0;

    /**
     * Table of text fragments used for path matching, error messages and HTML/XML output; it is
     * filled once when the class loads, and the code below reads indices up to 21.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        // Every entry is decoded at class load, so the table always has the same length as the
        // encoded array.
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * Reverses the XOR masking of the stored strings.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters; for example, character 7 gives 7 % 5 = 2 and
            // so key 99. Applying the same XOR again restores the input.
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

        /**
     * Define a file which is to be displayed.
     *
     * @param fileName
     *            the file name to be shown
     */
    public void setFile(String fileName) {
        // A null name leaves filePath, icon and size unchanged.
        if (fileName == null) {
            return;
        }
        // A name containing neither strings[5] nor strings[3] nor a drive colon gets strings[3]
        // prefixed. Any other name is cut to start at its first occurrence of strings[4].
        if (!fileName.contains(strings[5]) && !fileName.contains(strings[3]) && fileName.indexOf(':') < 0) {
            filePath = strings[3] + fileName;
        } else {
            filePath = fileName.substring(fileName.indexOf(strings[4]));
        }

        File file = null;
        boolean considerAbsPath = false;
        if (!AGlobal.isWindows()) {
            // replaceAll treats strings[2] as a regular expression and removes every match.
            filePath = filePath.replaceAll(strings[2], "");
        }
        // A path that already contains the user directory is used as it is; any other path is
        // resolved under the user directory.
        if (filePath.contains(AGlobal.getUserDir())) {
            considerAbsPath = true;
        }

        if (considerAbsPath) {
            file = new File(filePath);
        } else {
            file = new File(AGlobal.getUserDir(), filePath);
        }

        // When the file is missing, only an error is reported; icon and size keep their old
        // values, while filePath keeps the changed text.
        if (!file.exists()) {
            ErrorReport.write(strings[1] + filePath + strings[0]);
        } else {
            filePath = file.getAbsolutePath();
            icon = new ImageIcon(filePath);
            PFSize size = getSize();
            size.getWidth().setPoints(icon.getImage().getWidth(null));
            size.getHeight().setPoints(icon.getImage().getHeight(null));
        }
    }

    /**
     * Display an image.
     *
     * @param image
     *            the image to be shown
     */
    public void setImage(ImageIcon image) {
        PFSize size1 = getSize();
        // Neither setImage overload clears the other source or filePath, and print draws the icon
        // whenever one is set.
        icon = image;
        size1.getWidth().setPoints(image.getImage().getWidth(null));
        size1.getHeight().setPoints(image.getImage().getHeight(null));
    }

    /**
     * Display an image.
     *
     * @param image
     *            the image to be shown
     */
    public void setImage(BufferedImage image) {
        bufferedImage = image;
        PFSize size1 = getSize();
        size1.getWidth().setPoints(bufferedImage.getWidth(null));
        size1.getHeight().setPoints(bufferedImage.getHeight(null));
    }

    /**
     * Defines the size of the image. The size of this component is set to a
     * copy of it.
     *
     * @param imageSize
     *            the size to be used
     */
    public void setImageSize(PFSize imageSize) {
        // The field keeps the caller's object, while setSize receives a clone rather than the same
        // object.
        this.imageSize = imageSize;
        this.setSize((PFSize) imageSize.clone());
    }

    /**
     * Add a commentary to this image.
     *
     * @param paragraph
     *            the comment shown at the bottom of the image
     */
    public void setComment(PFParagraph paragraph) {
        // The width is set before the text height is measured, so commentHeight is the height for
        // the image's width.
        paragraph.setWidth(this.getSize().getWidth());
        paragraph.setAutoAdjustHeight(true);
        commentHeight = paragraph.getTextHeight().getPoints();
        paragraph.getSize().getHeight().setPoints(commentHeight);
        paragraph.setVerticalSticky(Sticky.BOTTOM);
        add(paragraph);
    }

    @Override
    public void print(Graphics2D g) {
        // Origin and drawing size are computed first so that the values read below are current.
        computePositionAndSize();

        if (icon != null) {
            Image image = icon.getImage();
            int w = (int) getDrawingSize().getWidth().getPoints();
            int h = (int) getDrawingSize().getHeight().getPoints();
            // A zero width or height skips the drawing, but children such as the comment are still
            // printed.
            if ((w != 0) && (h != 0)) {
                if (imageSize == null) {
                    g.drawImage(image, (int) getDrawingOrigin().getX().getPoints(),
                            (int) getDrawingOrigin().getY().getPoints(), w, h,
                            imageObserver);
                } else {
                    int w2 = (int) imageSize.getWidth().getPoints();
                    int h2 = (int) imageSize.getHeight().getPoints();

                    // Example: a drawing size of 300x200 with an image size of 250x250 draws at
                    // 250x200.
                    g.drawImage(image, (int) getDrawingOrigin().getX().getPoints(),
                            (int) getDrawingOrigin().getY().getPoints(), Math.min(w,
                            w2), Math.min(h, h2), imageObserver);
                }
            }
            printChildren(g);
            // The early return keeps a buffered image from also being drawn over the icon.
            return;
        }
        if (bufferedImage != null) {
            int w = (int) getDrawingSize().getWidth().getPoints();
            int h = (int) getDrawingSize().getHeight().getPoints();

            if ((w != 0) && (h != 0)) {
                // This leaves room for the bottom-pinned comment; for example, h = 200 with
                // commentHeight 30.7 draws 170 high, because the cast drops the fraction.
                h -= (int) commentHeight;
                g.drawImage(bufferedImage, (int) getDrawingOrigin().getX().getPoints(),
                        (int) getDrawingOrigin().getY().getPoints(), w, h, imageObserver);
            }
        }
        printChildren(g);
    }

    @Override
    protected void writeHtml(PrintStream printStream) {
        printStream.print(strings[15]);

        // A file image is referenced through createHTMLImage. Otherwise an ImageDrawer built from
        // this image, holding the buffered image and every comment paragraph, is written out by
        // PFDocument.writeImage.
        if (filePath != null) {
            printStream.print(strings[16] + PFDocument.createHTMLImage(filePath)
                    + strings[17]);
        } else {
            // This is a picture which should be saved as a file
            PFImage cloned = new ImageDrawer(this);
            cloned.setImage(bufferedImage);
            cloned.setSize(getSize());
            cloned.computePositionAndSize();
            for (Object object : getObjects()) {
                if (object instanceof PFParagraph) {
                    cloned.setComment((PFParagraph) object);
                }
            }
            printStream.print(strings[16] + PFDocument.writeImage(cloned, getSize().getDimension()) + strings[17]);
            printStream.print(strings[13]);
            printStream.print(strings[20]);
        }
        // The cast applies before the multiplication, so 200.7 points prints as 300.0.
        printStream.print(strings[18] + ((int) getSize().getWidth().getPoints() * 1.5) + strings[17]);
        printStream.print(strings[19] + ((int) getSize().getHeight().getPoints() * 1.5) + strings[14]);
    }

    @Override
    protected void writeText(TextPrintSpool ps) {
        if (filePath != null) {
        }
    }

    @Override
    protected void writePdf(PdfContentByte cb, int x0, int y0) throws Exception {

        int width = (int) getDrawingSize().getWidth().getPoints();
        int height = (int) getDrawingSize().getHeight().getPoints();

        // The drawing origin is added to the caller's offsets to give the absolute position on the
        // PDF page.
        x0 += (int) getDrawingOrigin().getX().getPoints();
        y0 += (int) getDrawingOrigin().getY().getPoints();

        // An explicit image size replaces the drawing size
        if (imageSize != null) {
            width = (int) imageSize.getWidth().getPoints();
            height = (int) imageSize.getHeight().getPoints();
        }

        // Sources are tried as file path, then icon, then buffered image; with none of them set,
        // nothing is added.
        if (filePath != null) {
            com.lowagie.text.Image iTextImage = com.lowagie.text.Image.getInstance(filePath);
            // scaleAbsolute stretches to exactly width x height, whereas print takes the smaller
            // of the drawing size and the image size.
            iTextImage.scaleAbsolute(width, height);
            iTextImage.setAbsolutePosition(x0, y0);
            cb.addImage(iTextImage);
        } else if (icon != null) {
            com.lowagie.text.Image iTextImage = com.lowagie.text.Image.getInstance(icon.getImage(), null);
            iTextImage.scaleAbsolute(width, height);
            iTextImage.setAbsolutePosition(x0, y0);
            cb.addImage(iTextImage);
        } else {
            if (bufferedImage == null) {
                return;
            }
            com.lowagie.text.Image iTextImage = com.lowagie.text.Image.getInstance(bufferedImage, null);
            iTextImage.scaleAbsolute(width, height);
            iTextImage.setAbsolutePosition(x0, y0);
            cb.addImage(iTextImage);
        }
    }

    @Override
    protected void writeXml(XMLOutputStream ps) throws Exception {
        String className = getClass().getName();
        ps.print("" + className);

        if (filePath != null) {
            int pathIndex = 0;
            // The stored path is made relative to the user directory. For example, with the user
            // directory /home/u, the path /home/u/img/a.png is written as /img/a.png.
            if (filePath.contains(AGlobal.getUserDir())) {
                pathIndex = filePath.lastIndexOf(AGlobal.getUserDir()) + AGlobal.getUserDir().length();
            }
            ps.writeAttr(strings[11], filePath.substring(pathIndex));
        }

        if (imageSize != null) {

            // Width and height are written under strings[8] and strings[9], the same keys readXml
            // reads.
            ps.writeAttr(strings[8], imageSize.getWidth().getPoints());
            ps.writeAttr(strings[9], imageSize.getHeight().getPoints());
        }
        super.writeXml(ps);

        if (bufferedImage != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The pixels are encoded by ImageIO in the format named by strings[10], then written
            // as Base64 text between strings[7] and strings[12].
            ImageIO.write(bufferedImage, strings[10], os);
            os.flush();
            BASE64Encoder enc = new BASE64Encoder();
            String text = enc.encode(os.toByteArray());
            os.close();
            os = null;
            ps.print(strings[7]);
            ps.print(text);
            ps.print(strings[12]);
        }
        ps.print(strings[6] + className + "");
    }

    @Override
    protected void readXml(Node in) {
        AttributeMap attributes = new AttributeMap(in.getAttributes());
        this.setFile(attributes.getString(strings[11]));
        double width = attributes.getDouble(strings[8]);
        double height = attributes.getDouble(strings[9]);
        // The explicit size is restored only when both values are positive. The field is set
        // directly, so the component size is not changed here.
        if (width > 0 && height > 0) {
            this.imageSize = new PFSize();
            imageSize.getWidth().setPoints(width);
            imageSize.getHeight().setPoints(height);
        }
        NodeList nodeList = in.getChildNodes();
        // Only the first child named strings[21] is used; empty text ends the search without
        // loading an image.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String nodeName = node.getNodeName();

            if (nodeName.equals(strings[21])) {
                String text = node.getNodeValue();
                if ((text == null) || (text.equals(""))) {
                    break;
                }

                try {
                    BASE64Decoder decoder = new BASE64Decoder();
                    byte[] data = decoder.decodeBuffer(text);
                    bufferedImage = ImageIO.read(new ByteArrayInputStream(data));
                } catch (IOException ex) {
                    // A decoding failure is reported, bufferedImage keeps its previous value, and
                    // reading continues with super.readXml.
                    ErrorReport.process(ex);
                }
                break;
            }
        }
        super.readXml(in);
    }

    @Override
    public Dimension getPreferredSize() {
        computePositionAndSize();
        int x = (int) getDrawingSize().getWidth().getPoints();
        int y = (int) getDrawingSize().getHeight().getPoints();
        // As in writePdf, an explicit image size replaces the computed drawing size.
        if (imageSize != null) {
            x = (int) imageSize.getWidth().getPoints();
            y = (int) imageSize.getHeight().getPoints();
        }
        return new Dimension(x, y);
    }

    @Override
    public void paint(Graphics2D g) {
        // Screen painting goes through print, so the screen shows the same clipping and comment
        // handling as printed output.
        print(g);
    }
}
